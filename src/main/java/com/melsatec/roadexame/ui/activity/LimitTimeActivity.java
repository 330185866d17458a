/*
 * Collects a time-limited discount offer from text fields, single-choice button groups and a
 * validity-period dialog, validates it, and either previews it or uploads it. onCreate runs init
 * and then initAction, so the button arrays exist before listeners are attached to them. The click
 * handlers and the dialog write the shared fields couponProject, classType and timeRange.
 * previewAddSave reads those fields together with the text fields to build a LimitTimeBean. That
 * bean either goes to LimitTimeDetailsActivity as a preview or goes through LimitTimeAddAsyncTask,
 * and the detail screen opens after the upload succeeds.
 */
package com.melsatec.roadexame.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.LimitTimeAddAsyncTask;
import com.melsatec.roadexame.bean.LimitTimeBean;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.DateUtil;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.util.UUIDTool;

import java.util.Date;

/**
 * 限时优惠添加
 */
public class LimitTimeActivity extends BaseActivity {

    private LinearLayout ll_limit_save, ll_limit_look;
    private RelativeLayout rl_limit_time;
    private TextView tv_time_range;
    private EditText et_coupon_price, et_original_price, et_intro, et_limit_shareTitle, et_limit_remark;
    private Button bt_coupon_project1, bt_coupon_project2, bt_coupon_project3, bt_coupon_project4, bt_coupon_project5;
    private Button bt_class_type1, bt_class_type2, bt_class_type3, bt_class_type4, bt_class_type5;
    /**
     * Each array groups one row of buttons so that a click handler can reset the whole row and
     * highlight only the tapped button.
     */
    private Button[] btnProjectArr, btnClassArr;
    /**
     * A new dialog is built on every dialogTime call, and this field always points to the latest
     * one.
     */
    private AlertDialog myDialog = null;
    /**
     * Indexed by timeRange - 1, so the default timeRange of 2 maps to the second entry.
     */
    private String[] yxqArr = {"一星期", "一个月", "三个月", "六个月"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_limit_time);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // init must run first, because initAction loops over btnProjectArr and btnClassArr, which
        // only init fills.
        init();
        initAction();
    }

    private void init() {
        rl_limit_time = (RelativeLayout) findViewById(R.id.rl_limit_time);
        ll_limit_save = (LinearLayout) findViewById(R.id.ll_limit_save);
        ll_limit_look = (LinearLayout) findViewById(R.id.ll_limit_look);
        tv_time_range = (TextView) findViewById(R.id.tv_time_range);

        et_coupon_price = (EditText) findViewById(R.id.et_coupon_price);
        et_original_price = (EditText) findViewById(R.id.et_original_price);
        et_intro = (EditText) findViewById(R.id.et_intro);
        et_limit_shareTitle = (EditText) findViewById(R.id.et_limit_shareTitle);
        et_limit_remark = (EditText) findViewById(R.id.et_limit_remark);

        bt_coupon_project1 = (Button) findViewById(R.id.bt_coupon_project1);
        bt_coupon_project2 = (Button) findViewById(R.id.bt_coupon_project2);
        bt_coupon_project3 = (Button) findViewById(R.id.bt_coupon_project3);
        bt_coupon_project4 = (Button) findViewById(R.id.bt_coupon_project4);
        bt_coupon_project5 = (Button) findViewById(R.id.bt_coupon_project5);

        bt_class_type1 = (Button) findViewById(R.id.bt_class_type1);
        bt_class_type2 = (Button) findViewById(R.id.bt_class_type2);
        bt_class_type3 = (Button) findViewById(R.id.bt_class_type3);
        bt_class_type4 = (Button) findViewById(R.id.bt_class_type4);
        bt_class_type5 = (Button) findViewById(R.id.bt_class_type5);

        btnProjectArr = new Button[]{
                bt_coupon_project1, bt_coupon_project2, bt_coupon_project3, bt_coupon_project4, bt_coupon_project5
        };

        btnClassArr = new Button[]{
                bt_class_type1, bt_class_type2, bt_class_type3, bt_class_type4, bt_class_type5
        };
    }

    private void initAction() {
        ll_limit_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewAddSave(1);
            }
        });

        ll_limit_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewAddSave(2);
            }
        });

        rl_limit_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogTime();
            }
        });

        // Each listener captures its own final copy of the index. A click restyles every button in
        // the row as unselected, then highlights the tapped one and stores its trimmed label, so
        // couponProject always holds the most recent single choice.
        for (int i = 0; i < btnProjectArr.length; i++) {
            final int position = i;
            btnProjectArr[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < btnProjectArr.length; j++) {
                        btnProjectArr[j].setBackgroundResource(R.drawable.xyzt_eid_button_nor);
                        btnProjectArr[j].setTextColor(getResources().getColor(R.color.setting_2));
                    }
                    btnProjectArr[position].setBackgroundResource(R.drawable.xyzt_eid_button_sel);
                    btnProjectArr[position].setTextColor(getResources().getColor(R.color.white));
                    couponProject = btnProjectArr[position].getText().toString().trim();
                }
            });
        }

        // Same single-choice pattern as the project row, writing the tapped label into classType.
        for (int i = 0; i < btnClassArr.length; i++) {
            final int position = i;
            btnClassArr[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < btnClassArr.length; j++) {
                        btnClassArr[j].setBackgroundResource(R.drawable.xyzt_eid_button_nor);
                        btnClassArr[j].setTextColor(getResources().getColor(R.color.setting_2));
                    }
                    btnClassArr[position].setBackgroundResource(R.drawable.xyzt_eid_button_sel);
                    btnClassArr[position].setTextColor(getResources().getColor(R.color.white));
                    classType = btnClassArr[position].getText().toString().trim();
                }
            });
        }

        // On gaining focus the field is wiped, including any text the user typed earlier. On
        // losing focus an empty field gets its default phrase back, so a blank entry after editing
        // becomes that phrase.
        et_intro.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (StringUtil.isEmpty(((TextView) v).getText())) {
                        ((TextView) v).setText("包接送");
                    }
                } else {
                    ((TextView) v).setText("");
                }
            }
        });

        // Same clear-on-focus, restore-default-on-blur behaviour as the intro field, with a
        // different default text.
        et_limit_shareTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (StringUtil.isEmpty(((TextView) v).getText())) {
                        ((TextView) v).setText("学车限时优惠，学车联系我！");
                    }
                } else {
                    ((TextView) v).setText("");
                }
            }
        });

        // Same focus behaviour for the remark, which previewAddSave then sends without any further
        // check.
        et_limit_remark.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (StringUtil.isEmpty(((TextView) v).getText())) {
                        ((TextView) v).setText("通过率高");
                    }
                } else {
                    ((TextView) v).setText("");
                }
            }
        });
    }

    /**
     * This 1-based value keeps its default until an option is tapped in the dialog. The label
     * tv_time_range changes only when the dialog's OK button is pressed.
     */
    int timeRange = 2;// 有效期序号，从1开始，对应yxqArr
    /**
     * The empty strings mean no choice has been made yet, and previewAddSave refuses to continue
     * while either field is still empty.
     */
    private String couponProject = "", classType = "";

    /**
     * 保存，预览
     */
    public void previewAddSave(int type) {
        // The checks run in order, and the first failure shows a toast and returns without
        // building anything.
        String coupon_price = et_coupon_price.getText().toString().trim();
        if (StringUtil.isEmpty(coupon_price)) {
            ToastHelper.ToastMessage(appContext, "请输入优惠价！");
            return;
        } else {
            if (!StringUtil.isNumeric(coupon_price)) {
                showShortToast("优惠价必须为数字，请重新输入！");
                return;
            }
        }
        String original_price = et_original_price.getText().toString().trim();
        if (StringUtil.isEmpty(original_price)) {
            ToastHelper.ToastMessage(appContext, "请输入原价！");
            return;
        } else {
            if (!StringUtil.isNumeric(original_price)) {
                showShortToast("原价必须为数字，请重新输入！");
                return;
            }
        }

        // Both prices are compared as ints, and equal prices pass. For example, a coupon of 3000
        // against an original of 3000 is accepted, while 3500 against 3000 is rejected.
        if (Integer.parseInt(coupon_price) > Integer.parseInt(original_price)) {
            ToastHelper.ToastMessage(appContext, "优惠价不能大于原价！");
            return;
        }

        String intro = et_intro.getText().toString().trim();
        if (StringUtil.isEmpty(intro)) {
            ToastHelper.ToastMessage(appContext, "请输入一句话介绍！");
            return;
        }

        // Unlike the intro, the share title is not validated and may be empty.
        String share = et_limit_shareTitle.getText().toString().trim();

        if (StringUtil.isEmpty(couponProject)) {
            ToastHelper.ToastMessage(appContext, "请选择优惠包含项目！");
            return;
        }

        if (StringUtil.isEmpty(classType)) {
            ToastHelper.ToastMessage(appContext, "请选择适用班型！");
            return;
        }
        // A stored id is reused if one exists, and otherwise a fresh UUID is generated. The
        // preview and the save both carry whichever id was picked in this call.
        String timeLimitId = ConfigDao.get("TIME_LIMIT_SAVE", "");
        String remark = et_limit_remark.getText().toString().trim();

        limitTimeBean = new LimitTimeBean();
        if (StringUtil.isEmpty(timeLimitId)) {
            limitTimeBean.setTime_limit_id(UUIDTool.getUUID());
        } else {
            limitTimeBean.setTime_limit_id(timeLimitId);
        }

        limitTimeBean.setOriginal_price(Integer.parseInt(original_price));//原价
        limitTimeBean.setCoupon_price(Integer.parseInt(coupon_price));//优惠价
        limitTimeBean.setIntro(intro);//介绍
        limitTimeBean.setShare_title(share);//分享title
        limitTimeBean.setTime_range(timeRange);//时间范围
        limitTimeBean.setClass_type(classType);//适用班型
        limitTimeBean.setCoupon_project(couponProject);//优惠项目
        limitTimeBean.setRemark(remark);//备注
        limitTimeBean.setCreate_time(DateUtil.getFormatDate(new Date()));// 创建时间
        ConfigDao.get();
        // The coach id comes from the stored USER_ID. When that key is absent the default "0"
        // yields 0.
        limitTimeBean.setCoach_id(Integer.parseInt(ConfigDao.get("USER_ID", "0")));

        // Type 1 opens a preview tagged "limit" and type 2 starts the upload. Any other value
        // builds the bean but does nothing with it.
        if (type == 1) {//预览
            Intent intent = new Intent(this, LimitTimeDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("LimitTimeBean", limitTimeBean);
            intent.putExtras(bundle);
            intent.putExtra("TYPE", "limit");
            startActivity(intent);
        } else if (type == 2) {//保存
            initLimitTimeView(limitTimeBean);
        }
    }

    /**
     * Holds the bean from the latest previewAddSave call and is replaced on every call.
     */
    LimitTimeBean limitTimeBean;

    /**
     * 限时优惠，时间选择dialog
     */
    public void dialogTime() {
        // Making the dialog non-cancelable means only the OK button closes it. After show, the
        // placeholder EditText view is replaced by the inflated layout through
        // getWindow().setContentView.
        myDialog = new AlertDialog.Builder(this).create();
        myDialog.setCancelable(false);
        final EditText editText = new EditText(this);
        myDialog.setView(editText);
        myDialog.show();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_zsmp, null);

        LinearLayout dialog_coupon_time = (LinearLayout) view.findViewById(R.id.dialog_coupon_time);
        LinearLayout dialog_stu_compile_sub = (LinearLayout) view.findViewById(R.id.dialog_stu_compile_sub);

        final LinearLayout dialog_coupon_time0 = (LinearLayout) view.findViewById(R.id.dialog_coupon_time0);
        final LinearLayout dialog_coupon_time1 = (LinearLayout) view.findViewById(R.id.dialog_coupon_time1);
        final LinearLayout dialog_coupon_time2 = (LinearLayout) view.findViewById(R.id.dialog_coupon_time2);
        final LinearLayout dialog_coupon_time3 = (LinearLayout) view.findViewById(R.id.dialog_coupon_time3);

        final TextView tv_coupon_time0 = (TextView) view.findViewById(R.id.tv_coupon_time0);
        final TextView tv_coupon_time1 = (TextView) view.findViewById(R.id.tv_coupon_time1);
        final TextView tv_coupon_time2 = (TextView) view.findViewById(R.id.tv_coupon_time2);
        final TextView tv_coupon_time3 = (TextView) view.findViewById(R.id.tv_coupon_time3);
        final TextView[] textArr = {
                tv_coupon_time0, tv_coupon_time1, tv_coupon_time2, tv_coupon_time3
        };

        final LinearLayout[] lineaArr = {
                dialog_coupon_time0, dialog_coupon_time1, dialog_coupon_time2, dialog_coupon_time3
        };

        // The inflated layout holds two sections, and only the coupon-time section is shown here.
        dialog_stu_compile_sub.setVisibility(View.GONE);
        dialog_coupon_time.setVisibility(View.VISIBLE);

        myDialog.getWindow().setContentView(view);
        // Tapping an option restyles all four as unselected, then highlights the tapped one and
        // sets timeRange to position + 1. For example, the third option (position 2) gives 3,
        // which later selects yxqArr[2]. A reopened dialog starts from the layout's own styling,
        // while timeRange keeps its earlier value.
        for (int i = 0; i < lineaArr.length; i++) {
            final int position = i;
            lineaArr[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < lineaArr.length; j++) {
                        lineaArr[j].setBackgroundResource(R.drawable.xyzt_eid_button_nor);
                        textArr[j].setTextColor(getResources().getColor(R.color.setting_2));
                    }
                    textArr[position].setTextColor(getResources().getColor(R.color.white));
                    lineaArr[position].setBackgroundResource(R.drawable.xyzt_eid_button_sel);
                    timeRange = position + 1;
                }
            });
        }

        // The button is looked up through the window because the view was installed with
        // setContentView. The period label is updated only here, from the current timeRange.
        myDialog.getWindow().findViewById(R.id.dialog_coupon_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                tv_time_range.setText(yxqArr[timeRange - 1]);
            }
        });
    }

    /**
     * Uploads the bean and reports progress through the listener. onProgress shows a loading
     * dialog, and onError shows the message and hides the loading dialog.
     */
    public void initLimitTimeView(final LimitTimeBean limitTimeBean) {
        LimitTimeAddAsyncTask taskAdd = new LimitTimeAddAsyncTask(appContext, limitTimeBean);
        taskAdd.setOnStatusChangeListener(new LimitTimeAddAsyncTask.onStatusChangeListener() {
            @Override
            public void onProgress(String current) {
                showLoadingDialog("正在上传,请稍后");
            }

            @Override
            public void onError(final String message) {
                UIHelper.ToastMessage(appContext, message);
                dismissLoadingDialog();
            }

            // After a successful save the detail screen opens tagged "limitSave", and finish
            // removes this form from the back stack.
            @Override
            public void onSuccessful(int id) {
                UIHelper.ToastMessage(appContext, "保存成功！");
                dismissLoadingDialog();

                Intent intent = new Intent(LimitTimeActivity.this, LimitTimeDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("LimitTimeBean", limitTimeBean);
                intent.putExtras(bundle);
                intent.putExtra("TYPE", "limitSave");
                startActivity(intent);
                finish();
            }
        });
        // Nothing is sent until submit is called, and the listener must be attached before this
        // call.
        taskAdd.submit();
    }
}
