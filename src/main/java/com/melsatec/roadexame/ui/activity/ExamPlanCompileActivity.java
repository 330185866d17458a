/*
 * Lets a coach create or edit one exam plan: its date, subject, location, linked students with
 * short remarks, and an optional alarm. init decides the mode. A serialized ExamPlanBean in the
 * intent means an existing plan is being edited, and it is loaded together with its student links.
 * Without one, a fresh bean is built for the "examDate" extra. Saving runs as a chain: save
 * validates the form, addPlans uploads the plan and stores it locally, addPlanRela uploads and
 * stores the links, and only then are alarms cancelled or set and the plan list reopened.
 * selectedRelaList is the same list object the RelaAdapter shows, so every add or remove on it
 * changes the visible rows once the adapter is notified.
 */
package com.melsatec.roadexame.ui.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.PlanAddAsyncTask;
import com.melsatec.roadexame.asynctask.http.PlanRelaAddAsyncTask;
import com.melsatec.roadexame.asynctask.http.PlanRelaDelAsyncTask;
import com.melsatec.roadexame.bean.ExamPlanBean;
import com.melsatec.roadexame.bean.StuRelaBean;
import com.melsatec.roadexame.bean.StudentBean;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.ExamPlanDao;
import com.melsatec.roadexame.dao.StudentDao;
import com.melsatec.roadexame.service.AlarmReceiver;
import com.melsatec.roadexame.ui.dialog.DateTimeDialog;
import com.melsatec.roadexame.ui.dialog.MultiSelectPopupWindow;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.util.UIHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExamPlanCompileActivity extends BaseActivity implements DateTimeDialog.MyOnDateSetListener {
    private Context mContext;
    private LinearLayout btnBack;
    private TextView tv_alarm_time;
    private ImageView iv_alarm_time;
    private LinearLayout ll_alarm_time;
    TextView save;
    TextView del_alarm;
    TextView tv_exam_date;
    TextView tv_subject;
    EditText et_exam_addr;
    EditText et_stu_remark;
    public LinearLayout ll_subject;
    public RelativeLayout rl_stu_add;
    public ListView lv_plan_rela;//关联学员
    public ExamPlanDao planDao;
    private ExamPlanBean planBean;
    public StudentDao studentDao;
    public LayoutInflater inflater;
    public LinearLayout schedule_changeStudy;
    private DateTimeDialog dateTimeDialog;
    /**
     * True only when no ExamPlanBean arrived in the intent; in that mode every row delete is
     * purely local.
     */
    private boolean addNew = false;
    /**
     * Index into subArr that save writes into the plan; the subject dialog only ever sets 1 to 4.
     */
    public int subjectid;//科目ID
    /**
     * Students of the current subject for this coach, offered as candidates by the selection
     * popup; reloaded whenever the subject changes.
     */
    public List<StudentBean> subjectStudent = new ArrayList<>();
    /**
     * Filled by the popup's select and unselect callbacks and kept across popups for the life of
     * the screen.
     */
    public List<StudentBean> selectedStudentList = new ArrayList<>();
    /**
     * Links shown in the list and sent by addPlanRela; the adapter holds this very instance, so it
     * is never reassigned after init.
     */
    public List<StuRelaBean> selectedRelaList = new ArrayList<>();
    /**
     * Read from the config key "USER_ID" with "0" as the default; Integer.parseInt throws if the
     * stored value is not numeric.
     */
    private int coach_id;//教练ID
    RelaAdapter relaAdapter;
    /**
     * Set by onDateSet and cleared by clearAlarm; addAlarm schedules nothing while it is null,
     * which is also the case for an alarm loaded with an existing plan and not picked again.
     */
    private Date selectDate;
    /**
     * Alarm as "yyyy-MM-dd HH:mm" text, or null or blank for none; copied into the plan by save.
     */
    private String alarm_time;
    /**
     * Alarm the plan had when opened; after a successful save it is compared with the new value to
     * decide whether to cancel the old alarm.
     */
    private String old_alarm_time;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        setContentView(R.layout.activity_exanplan_compile);
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This activity is the dialog's listener, so a picked time arrives in onDateSet.
        dateTimeDialog = new DateTimeDialog(this, null, this);
        coach_id = Integer.parseInt(ConfigDao.get().get("USER_ID", "0"));
        // Runs after coach_id is set, because the edit branch of init uses it to load the plan's
        // links.
        init();
    }


    /**
     * Indexed directly by a plan's subject value: index 0 and 5 are the first and last stages, 1
     * to 4 the four exam subjects.
     */
    private String[] subArr = {"咨询", "科目一", "科目二", "科目三", "科目四", "毕业"};
    private AlertDialog myDialog = null;
    /**
     * One listener for several views, dispatched by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.btnBack) {
                finish();
            } else if (v.getId() == R.id.schedule_save) {
                save();
            } else if (v.getId() == R.id.rl_stu_add) {
                // Students can only be picked once a subject is chosen, because the candidate list
                // comes from that subject.
                String subject = tv_subject.getText().toString().trim();
                if(subject==null||subject.length()==0){
                    ToastHelper.ToastMessage(mContext,"请先选择科目！");
                }else{
                    selectStudentPopup();
                }
            } else if (v.getId() == R.id.ll_subject) {
                getSubjectDialog();
            }
        }
    };

    public void init() {
        planDao = ExamPlanDao.getInstance(mContext);
        studentDao = StudentDao.getInstance(mContext);
        tv_exam_date = (TextView) findViewById(R.id.tv_exam_date);
        save = (TextView) findViewById(R.id.schedule_save);
        tv_subject = (TextView) findViewById(R.id.tv_subject);
        rl_stu_add = (RelativeLayout) findViewById(R.id.rl_stu_add);
        ll_subject = (LinearLayout) findViewById(R.id.ll_subject);
        et_exam_addr = (EditText) findViewById(R.id.et_exam_addr);
        et_stu_remark = (EditText) findViewById(R.id.et_stu_remark);
        lv_plan_rela = (ListView) findViewById(R.id.lv_plan_rela);
        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        //闹钟
        ll_alarm_time = (LinearLayout) findViewById(R.id.ll_alarm_time);
        tv_alarm_time = (TextView) findViewById(R.id.tv_alarm_time);
        iv_alarm_time = (ImageView) findViewById(R.id.iv_alarm_time);
        save.setOnClickListener(clickListener);
        btnBack.setOnClickListener(clickListener);
        ll_subject.setOnClickListener(clickListener);
        rl_stu_add.setOnClickListener(clickListener);
        ll_alarm_time.setOnClickListener(clickListener);

        del_alarm = (TextView) findViewById(R.id.del_alarm);
        del_alarm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clearAlarm();
            }
        });


        Intent intent = getIntent();
        // A bean here means edit mode; its absence means a new plan for the date passed as
        // "examDate".
        planBean = (ExamPlanBean) intent.getSerializableExtra("ExamPlanBean");

        if (planBean == null) {
            del_alarm.setVisibility(View.GONE);
            iv_alarm_time.setVisibility(View.VISIBLE);
            String exam_date = intent.getStringExtra("examDate");
            tv_exam_date.setText(exam_date);
            addNew = true;
            planBean = new ExamPlanBean();
            // Prefills the location with the last one saved successfully.
            showLastAddr();
            planBean.setCoach_id(Integer.parseInt(ConfigDao.get().get("USER_ID", "0")));

        } else {
            tv_exam_date.setText(planBean.getExam_date());
            et_exam_addr.setText(planBean.getExam_addr());
            // The stored subject is used as an index, so it must be 0 to 5 or this throws.
            tv_subject.setText(subArr[planBean.getSubject()]);
            tv_alarm_time.setText(planBean.getAlarm_time());
            alarm_time = planBean.getAlarm_time();
            old_alarm_time = planBean.getAlarm_time();
            // Exactly one of the delete label and the picker icon is visible, depending on whether
            // an alarm is set.
            if (StringUtil.isBlank(planBean.getAlarm_time())) {
                del_alarm.setVisibility(View.GONE);
                iv_alarm_time.setVisibility(View.VISIBLE);
            } else {
                del_alarm.setVisibility(View.VISIBLE);
                iv_alarm_time.setVisibility(View.GONE);
            }
            selectedRelaList = studentDao.findRelaByPlanId(planBean.getPlan_id(), coach_id);
            subjectid = planBean.getSubject();
            subjectStudent = studentDao.findBySubject(subjectid, Integer.parseInt(ConfigDao.get().get("USER_ID", "0")));
        }
        // The adapter wraps selectedRelaList itself, not a copy, so later changes to the list
        // reach the rows.
        relaAdapter = new RelaAdapter(this, selectedRelaList);
        lv_plan_rela.setAdapter(relaAdapter);
        // A zero cache color hint gives a transparent hint, so scrolling does not draw a solid
        // background behind the rows.
        lv_plan_rela.setCacheColorHint(0);
        // Sizes the list to show every row at once; repeated after every change to the links.
        setListViewHeight(lv_plan_rela);

        iv_alarm_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showAll();
            }
        });
        // The placeholder hint is cleared while the field has focus and restored once focus
        // leaves.
        et_exam_addr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ((TextView) v).setHint("请输入考试场地");
                } else {
                    ((TextView) v).setHint("");
                }

            }
        });
        et_exam_addr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ((TextView) v).setHint("请输入考试场地");
                } else {
                    ((TextView) v).setHint("");
                }
            }
        });
    }


    /**
     * 选择科目
     */
    public void getSubjectDialog() {
        // The dialog is shown before its window content is set, because an AlertDialog installs
        // its own layout when first shown and would replace an earlier one.
        myDialog = new AlertDialog.Builder(this).create();
        myDialog.show();
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_mobile, null);
        LinearLayout dialog_fragment_moblie = (LinearLayout) view.findViewById(R.id.dialog_fragment_moblie);
        LinearLayout dialog_stu_compile_sub = (LinearLayout) view.findViewById(R.id.dialog_stu_compile_sub);
        LinearLayout dialog_stu_sub0 = (LinearLayout) view.findViewById(R.id.dialog_stu_sub0);
        LinearLayout dialog_stu_sub1 = (LinearLayout) view.findViewById(R.id.dialog_stu_sub1);
        LinearLayout dialog_stu_sub2 = (LinearLayout) view.findViewById(R.id.dialog_stu_sub2);
        LinearLayout dialog_stu_sub3 = (LinearLayout) view.findViewById(R.id.dialog_stu_sub3);
        LinearLayout dialog_ll_sub = (LinearLayout) view.findViewById(R.id.dialog_ll_sub);
        TextView dialog_tv_sub0 = (TextView) view.findViewById(R.id.dialog_tv_sub0);
        TextView dialog_tv_sub1 = (TextView) view.findViewById(R.id.dialog_tv_sub1);
        TextView dialog_tv_sub2 = (TextView) view.findViewById(R.id.dialog_tv_sub2);
        TextView dialog_tv_sub3 = (TextView) view.findViewById(R.id.dialog_tv_sub3);
        dialog_tv_sub0.setText("科目一");
        dialog_tv_sub1.setText("科目二");
        dialog_tv_sub2.setText("科目三");
        dialog_tv_sub3.setText("科目四");
        LinearLayout[] ll_subArr = {dialog_stu_sub0, dialog_stu_sub1, dialog_stu_sub2, dialog_stu_sub3};
        // The shared dialog layout is reused: only the subject-choice section stays visible.
        dialog_fragment_moblie.setVisibility(View.GONE);
        dialog_stu_compile_sub.setVisibility(View.VISIBLE);
        dialog_ll_sub.setVisibility(View.GONE);
        myDialog.getWindow().setContentView(view);

        for (int i = 0; i < ll_subArr.length; i++) {
            final int position = i;
            ll_subArr[i].setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                    // Row i maps to subject i + 1. For example, the third row (i = 2) shows
                    // subArr[3] and sets subjectid to 3.
                    tv_subject.setText(subArr[position + 1]);
                    subjectid = position + 1;
                    // Links already added stay in selectedRelaList when the subject changes; only
                    // the candidate list is replaced.
                    subjectStudent.clear();
                    subjectStudent = studentDao.findBySubject(subjectid, Integer.parseInt(ConfigDao.get().get("USER_ID", "0")));
                }
            });
        }
    }

    /**
     * 选择学员
     */
    public void selectStudentPopup() {

        // Candidates and the running selection are handed to the popup.
        MultiSelectPopupWindow mPopupWindow = new MultiSelectPopupWindow(appContext, subjectStudent, selectedStudentList);
        mPopupWindow.setTitle("请选择考试学员");
        mPopupWindow.setInfo_no_list("当前科目下无学员信息,请到学员管理中添加");
        mPopupWindow.displaySelectAllButton(true);
        mPopupWindow.setOnStatusChangeListener(new MultiSelectPopupWindow.onStatusChangeListener() {

            @Override
            public void onSelected(Object result) {
                // The contains check keeps each student in the selection at most once, as judged
                // by StudentBean equality.
                if (!selectedStudentList.contains(result)) {
                    selectedStudentList.add((StudentBean) result);
                }
            }

            @Override
            public void onUnSelected(Object result) {
                if (selectedStudentList.contains(result)) {
                    selectedStudentList.remove(result);
                }
            }

            @Override
            public void onNoInfomationClick() {

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onSubmit(List<?> datas) {
                // Submitting an empty selection changes nothing.
                if (datas.size() > 0) {
                    List<StudentBean> result = (List<StudentBean>) datas;
                    for (StudentBean bean : result) {
                        // Each picked student becomes a link carrying the current plan id and the
                        // plan's coach id.
                        StuRelaBean inbean = new StuRelaBean(planBean.getPlan_id(), bean.getStudent_id(), bean.getName());
                        inbean.setCoach_id(planBean.getCoach_id());
                        // Students already linked are skipped; this relies on StuRelaBean
                        // equality.
                        if (!selectedRelaList.contains(inbean)) {
                            selectedRelaList.add(inbean);
                        }
                    }
                    relaAdapter.notifyDataSetChanged();
                    setListViewHeight(lv_plan_rela);
                }
            }

            @Override
            public void onDismiss() {

            }
        });
        mPopupWindow.show(ExamPlanCompileActivity.this);
    }

    public void save() {
        String exam_date = tv_exam_date.getText().toString().trim();
        // Limit of three plans per day for new plans. With three plans already stored on that
        // date, plans is 3, so a bean without a create_time is refused; with two, the save
        // proceeds and becomes the third. A plan with a create_time skips the check.
        int plans = countSchedule(exam_date);
        if (plans > 2 && StringUtil.isEmpty(planBean.getCreate_time())) {
            Toast.makeText(mContext, "同一天考试场次不能超过3次", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        String subject = tv_subject.getText().toString().trim();
        // Checks run in order (daily limit, subject, location, students), and the first failure
        // shows a toast and stops the save.
        if (subject == null || subject.length() == 0) {
            Toast.makeText(mContext, "请选择考试科目！", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        String exam_addr = et_exam_addr.getText().toString().trim();
        if (exam_addr == null || exam_addr.length() == 0) {
            Toast.makeText(mContext, "请输入考试场地！", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (selectedRelaList == null || selectedRelaList.size() == 0) {
            Toast.makeText(mContext, "请添加学员！", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        String remark = et_stu_remark.getText().toString().trim();
        if (StringUtil.isEmpty(remark)) {
            remark = "";
        }

        planBean.setExam_date(exam_date);
        planBean.setExam_addr(exam_addr);
        // The subject comes from subjectid, not from the displayed text.
        planBean.setSubject(subjectid);
        planBean.setRemark(remark);
        planBean.setAlarm_time(alarm_time);
        planBean.setCoach_id(coach_id);

        // Nothing is stored locally yet; local writes happen only after the server accepts the
        // plan.
        addPlans(planBean);
    }


    /**
     * 累计该日计划次数
     */
    private int countSchedule(String exam_date) {
        int count;
        // A null result from the DAO counts as zero plans.
        List<ExamPlanBean> result = planDao.findTimePlans(exam_date, coach_id);
        if (result != null) {
            count = result.size();
        } else {
            count = 0;
        }
        return count;
    }


    /**********
     * 增加考试
     *************/
    private void addPlans(final ExamPlanBean examPlanBean) {
        PlanAddAsyncTask token = new PlanAddAsyncTask(appContext, examPlanBean);
        token.setOnStatusChangeListener(new PlanAddAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String message) {
                // The loading dialog stays open through the link upload and is closed by
                // addPlanRela's callbacks.
                showLoadingDialog("正在上传,请稍后");
            }

            @Override
            public void onError(String errorMessage) {

                UIHelper.ToastMessage(appContext, errorMessage);

                dismissLoadingDialog();
            }

            @Override
            public void onSuccessful(int user_id) {
                // Stores the plan locally by plan id: an existing row is updated, otherwise the
                // plan is inserted.
                ExamPlanBean exam = planDao.getExamPlanId(examPlanBean.getPlan_id(), coach_id);
                if (exam == null) {
                    planDao.insertPlan(examPlanBean);
                } else {
                    planDao.updatePlanAll(examPlanBean);
                }
                // The location is remembered only after the server accepted the plan, so the next
                // new plan is prefilled with it.
                saveExamAddr(examPlanBean.getExam_addr());
                addPlanRela(selectedRelaList);
            }
        });
        token.submit();
    }


    private void addPlanRela(final List<StuRelaBean> stuRelaBeans) {

        int len = stuRelaBeans.size();

        for (int i = 0; i < len; i++) {
            // Reads each row's remark from the list's i-th child view, so child i is expected to
            // show list item i; setListViewHeight sizing the list to all rows is what keeps every
            // row laid out.
            ViewHolder hold = (ViewHolder) lv_plan_rela.getChildAt(i).getTag();
            if (hold != null) {
                String remark = hold.rem.getText().toString();
                String oldRemark = stuRelaBeans.get(i).getRemark();
                if (!StringUtil.isBlank(remark)) {
                    // getView shows StringUtil.leftCut(remark, 6), so a row left untouched keeps
                    // its full stored remark instead of the shortened display text; typed text
                    // replaces it otherwise.
                    if (StringUtil.isBlank(oldRemark) || !remark.equals(StringUtil.leftCut(oldRemark, 6))) {
                        stuRelaBeans.get(i).setRemark(remark);
                    }
                    // The coach id is set here only for rows with a remark; other rows keep the
                    // one set in onSubmit or loaded from the database.
                    stuRelaBeans.get(i).setCoach_id(coach_id);
                }
            }
        }

        // All links go to the server in one JSON payload.
        String params = StringUtil.getJsonStringFromObj(stuRelaBeans);

        PlanRelaAddAsyncTask task = new PlanRelaAddAsyncTask(appContext, params);
        task.setOnStatusChangeListener(new PlanRelaAddAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String message) {
            }

            @Override
            public void onError(String errorMessage) {

                UIHelper.ToastMessage(appContext, errorMessage);
                dismissLoadingDialog();
            }

            @Override
            public void onSuccessful(int user_id) {
                // Links are written locally only after the server accepts them.
                planDao.batchInsertRela(stuRelaBeans);

                ToastHelper.ToastMessage(appContext, "考试安排添加成功");
                dismissLoadingDialog();
                // The alarm is scheduled only once both the plan and its links were saved. The one
                // the plan had is cancelled first when it was cleared or changed.
                if (!StringUtil.isBlank(old_alarm_time) && !old_alarm_time.equals(planBean.getAlarm_time())) {
                    cancelAlarm(old_alarm_time);
                }
                // A null alarm and a blank one both mean no alarm.
                if ((planBean.getAlarm_time() != null) && !StringUtil.isBlank(planBean.getAlarm_time())) {
                    addAlarm();
                }

                // The plan list is reopened and this screen closed only on full success; on any
                // error the user stays here with the form intact.
                Intent intent = new Intent(ExamPlanCompileActivity.this, ExamPlanActivity.class);
                ExamPlanCompileActivity.this.startActivity(intent);
                ExamPlanCompileActivity.this.finish();
            }
        });
        task.submit();
    }

    private void addAlarm() {
        // Without a picked Date there is nothing to schedule.
        if (selectDate == null) {
            return;
        }
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmReceiver.class);
        long time = selectDate.getTime();
        // The request code is the alarm time truncated to int, keeping the low 32 bits, so each
        // distinct alarm time gets its own PendingIntent and cancelAlarm can rebuild it from the
        // time text.
        int numb = (int) time;
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same code and intent
        // instead of creating a second one.
        PendingIntent sender = PendingIntent.getBroadcast(this, numb, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP fires at wall-clock time and wakes the device.
        am.set(AlarmManager.RTC_WAKEUP, time, sender);
    }

    private void cancelAlarm(String time) {
        try {
            // The same time, intent and request code that addAlarm scheduled it with.
            long ms = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime();
            PendingIntent sender = PendingIntent.getBroadcast(this, (int) ms, new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(sender);
        } catch (ParseException e) {
            // Unparseable text is only logged, and no alarm is cancelled.
            e.printStackTrace();
        }
    }

    public void delPlanRela(final StuRelaBean stuRelaBean, final int position) {

        // The server delete comes first; local data changes only after it succeeds.
        PlanRelaDelAsyncTask task = new PlanRelaDelAsyncTask(appContext, stuRelaBean);
        task.setOnStatusChangeListener(new PlanRelaDelAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String message) {

            }

            @Override
            public void onError(String errorMessage) {

                UIHelper.ToastMessage(appContext, errorMessage);
                dismissLoadingDialog();
            }

            @Override
            public void onSuccessful(int user_id) {
                // The local link row is deleted by its plan_rela_id.
                studentDao.delRela(stuRelaBean.getPlan_rela_id());
                ToastHelper.ToastMessage(appContext, "操作成功");
                // The entry is removed by the bean itself, not by the position bound earlier.
                selectedRelaList.remove(stuRelaBean);
                relaAdapter.notifyDataSetChanged();
                setListViewHeight(lv_plan_rela);
            }
        });
        task.submit();
    }


    /**
     * Rows for selectedRelaList, each with a name, a remark field and a delete button.
     */
    public class RelaAdapter extends BaseAdapter {
        private Context context;
        /**
         * The activity's selectedRelaList instance, so removals here also shrink what save and
         * addPlanRela see.
         */
        public List<StuRelaBean> dataList; // 数据清单


        public RelaAdapter(Context context, List<StuRelaBean> itemMap) {
            this.context = context;
            dataList = itemMap;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int id) {
            // The position is used as the id.
            return id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parentView) {
            ViewHolder holder;
            // Standard holder reuse: a recycled row keeps its holder as the view tag, so its child
            // views are looked up only once.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.plan_study_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.plan_item_name);
                holder.del = (TextView) convertView.findViewById(R.id.plan_item_del);
                holder.rem = (EditText) convertView.findViewById(R.id.plan_item_rem);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(dataList.get(position).getStudent_name());
            // The link id is kept on the name view as its tag.
            holder.name.setTag(dataList.get(position).getPlan_rela_id());

            // Typed remarks live only in the EditText until addPlanRela reads them; rebinding
            // resets the text from the bean, and a blank remark writes "" so a recycled row shows
            // no earlier text.
            if (!StringUtil.isBlank(dataList.get(position).getRemark())) {
                String rem = StringUtil.leftCut(dataList.get(position).getRemark(), 6);
                holder.rem.setText(rem);
            } else {
                holder.rem.setText("");
            }
            // A new listener is bound on every getView, so it captures the row's current position.
            holder.del.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View view) {
                    // In edit mode, a link with a create_time was saved before and is deleted on
                    // the server; a link added in this session is just dropped from the list.
                    if (!addNew) {
                        StuRelaBean rela = dataList.get(position);
                        if (rela.getCreate_time() != null) {
                            delPlanRela(dataList.get(position), position);
                        } else {
                            dataList.remove(position);
                            notifyDataSetChanged();
                            setListViewHeight(lv_plan_rela);
                        }
                    } else {
                        dataList.remove(position);
                        notifyDataSetChanged();
                        setListViewHeight(lv_plan_rela);
                    }
                }
            });


            return convertView;
        }

    }

    /**
     * Row views for one link, stored as the row's tag.
     */
    class ViewHolder {
        TextView name;
        TextView del;
        EditText rem;

    }


    /**
     * 计算ListView高度
     */
    public void setListViewHeight(ListView lv_plan_rela) {
        ListAdapter listAdapter = lv_plan_rela.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            // Each row is inflated fresh and measured with unspecified size in both directions.
            View listItem = listAdapter.getView(i, null, lv_plan_rela);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = lv_plan_rela.getLayoutParams();
        // The sum of row heights plus dividers plus 10 px. For example, three 100 px rows with 2
        // px dividers give 300 + 4 + 10 = 314. With no rows, len - 1 is -1, so a 2 px divider
        // gives -2 + 10 = 8.
        params.height = totalHeight + (lv_plan_rela.getDividerHeight() * (len - 1));
        params.height = params.height + 10;
        lv_plan_rela.setLayoutParams(params);
    }


    private void showLastAddr() {
        // The private preferences file "exame" holds the last location under "last_place".
        SharedPreferences sp = getSharedPreferences("exame", MODE_PRIVATE);
        String spName = sp.getString("last_place", "");
        if (!StringUtil.isBlank(spName)) {
            et_exam_addr.setText(spName);
        }
    }

    private void saveExamAddr(String place) {
        SharedPreferences sp = getSharedPreferences("exame", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("last_place", place);
        // commit writes synchronously before returning.
        editor.commit();
    }


    /**
     * Only the form is reset; old_alarm_time is kept, so the next successful save cancels the
     * previous alarm.
     */
    private void clearAlarm() {
        tv_alarm_time.setText("");
        alarm_time = null;
        selectDate = null;
        del_alarm.setVisibility(View.GONE);
        iv_alarm_time.setVisibility(View.VISIBLE);
    }


    private void showAll() {
        // The same icon both opens and closes the picker.
        dateTimeDialog.hideOrShow();
    }

    @Override
    public void onDateSet(Date date) {
        // The Date is kept for scheduling, and the text in the format cancelAlarm parses is kept
        // for display and saving.
        selectDate = date;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        tv_alarm_time.setText(formatter.format(date));
        alarm_time = formatter.format(date);
        del_alarm.setVisibility(View.VISIBLE);
        iv_alarm_time.setVisibility(View.GONE);
    }
}
