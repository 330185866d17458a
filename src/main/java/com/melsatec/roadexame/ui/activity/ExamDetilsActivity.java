/*
 * Shows a single exam plan received in the intent extra "ExamPlanBean": its date, subject,
 * address, alarm time and remark, plus a list of the students linked to that plan for the current
 * user, read from the local StudentDao. The share button submits ExamPlanShareAsyncTask and does
 * not observe its result. onclick handles editing, which hands the same bean to
 * ExamPlanCompileActivity and closes this screen. It also handles deletion, which asks the server
 * first and, only on success, removes the plan locally and returns to ExamPlanActivity.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.ExamPlanShareAsyncTask;
import com.melsatec.roadexame.asynctask.http.PlanDelAsyncTask;
import com.melsatec.roadexame.bean.ExamPlanBean;
import com.melsatec.roadexame.bean.StuRelaBean;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.ExamPlanDao;
import com.melsatec.roadexame.dao.StudentDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class ExamDetilsActivity extends BaseActivity {
	LinearLayout btnBack;
	TextView share;
	public ExamPlanBean planBean;
	TextView examDate;
	TextView alarmTime;
	TextView examAddr;
	public LayoutInflater inflater;
	public LinearLayout test_Study;
	/**
	 * Labels indexed directly by planBean.getSubject(), so the subject code must be 0 to 5. For
	 * example, code 2 shows the third label.
	 */
	private String[] subArr = { "咨询", "科目一", "科目二", "科目三", "科目四", "毕业" };
	TextView subject;

	private ExamPlanDao planDao;
	private StudentDao studentDao;
	public List<StuRelaBean> stuList;
	public ListView lv_rela;
	EditText et_stu_remark;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		setContentView(R.layout.activity_examdetils);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		init();
	}

	
	public void init() {
		btnBack = (LinearLayout) findViewById(R.id.setting_head_left_btn);
		examDate = (TextView) findViewById(R.id.tv_exam_date);
		alarmTime = (TextView) findViewById(R.id.tv_alarm_time);
		share = (TextView) findViewById(R.id.testdetils_share);
		subject = (TextView) findViewById(R.id.tv_subject);
		examAddr = (TextView) findViewById(R.id.tv_exam_addr);
		lv_rela = (ListView) this.findViewById(R.id.lv_plan_rela);
		et_stu_remark = (EditText) this.findViewById(R.id.et_stu_remark);
		// The plan must be read before setView runs, because setView fills the fields from it and
		// queries the related students by its plan id.
		planBean = (ExamPlanBean) getIntent().getSerializableExtra(
				"ExamPlanBean");
		planDao = ExamPlanDao.getInstance(mContext);
		studentDao = StudentDao.getInstance(mContext);
		setView();	
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ExamPlanShareAsyncTask task = new ExamPlanShareAsyncTask(appContext, planBean);
				task.submit();

			}
		});
	}

	
	public void setView() {
		if (planBean != null) {
			examDate.setText(planBean.getExam_date());
			subject.setText(subArr[planBean.getSubject()]);
			examAddr.setText(planBean.getExam_addr());
			// When the plan has no alarm time, the alarm field keeps its layout default.
			if (planBean.getAlarm_time() != null) {
				alarmTime.setText(planBean.getAlarm_time());
			}
			et_stu_remark.setText(planBean.getRemark() + "");
		}
		stuList = new ArrayList<StuRelaBean>();
		
		ConfigDao.get();
		// The related students are looked up by plan id together with the current user id from
		// config, which defaults to "0". Integer.parseInt throws on a non-numeric stored value.
		stuList = studentDao
				.findRelaByPlanId(
						planBean.getPlan_id(),
						Integer.parseInt(ConfigDao.get("USER_ID", "0")));
		StuRelaAdapter mAdapter = new StuRelaAdapter(mContext, stuList);
		lv_rela.setAdapter(mAdapter);
	}

	
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.btn_compile:
			// The editor receives the same plan bean, and this screen is finished, so pressing
			// back from the editor does not return to the pre-edit details.
			Intent intent = new Intent(mContext, ExamPlanCompileActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("ExamPlanBean", planBean);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();

			break;
		case R.id.btn_delete:
			delPlan(planBean);
			break;
		default:
			break;
		}
	}
	
	/*
	 * 删除计划
	 */
	private void delPlan(ExamPlanBean plan) {
		PlanDelAsyncTask task = new PlanDelAsyncTask(appContext, plan);
		task.setOnStatusChangeListener(new PlanDelAsyncTask.onStatusChangeListener() {
			// 进度条
			@Override
			public void onProgress(String message) {
			}

			// 失败返回
			@Override
			public void onError(String errorMessage) {
				ToastHelper.ToastMessage(appContext, errorMessage);
				dismissLoadingDialog();

			}

			// 成功返回
			@Override
			public void onSuccessful(int flag) {
				// The local copy is removed only after the server reports success, so a failed
				// delete leaves local data untouched.
				planDao.delPlan(planBean.getPlan_id());
				ToastHelper.ToastMessage(appContext, "操作成功");
				dismissLoadingDialog();

				Intent intent = new Intent(ExamDetilsActivity.this,
						ExamPlanActivity.class);
				// With CLEAR_TOP, if ExamPlanActivity is already in the task, every activity above
				// it is closed, so the user returns to that existing plan list.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();

			}
		});
		task.submit();

	}

	public class StuRelaAdapter extends BaseAdapter {
		public List<StuRelaBean> dataList;
		private Context context;

		public StuRelaAdapter(Context context, List<StuRelaBean> itemMap) {
			this.context = context;
			// The adapter keeps the list reference it is given, so it shows exactly the stuList
			// built in setView.
			this.dataList = itemMap;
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
		public long getItemId(int itemId) {

			// The row position doubles as the item id.
			return itemId;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parentView) {

			ViewHolder holder;
			// Rows are inflated once and then recycled; the ViewHolder kept in the view's tag
			// saves repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.plan_study_item, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.plan_item_name);

				holder.del = (TextView) convertView
						.findViewById(R.id.plan_item_del);
				holder.rem = (TextView) convertView
						.findViewById(R.id.plan_item_rem);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(dataList.get(position).getStudent_name());
			// Non-blank remarks are passed through StringUtil.leftCut with 6. Blank ones are set
			// to empty text, so a recycled row never keeps a previous student's remark.
			if (!StringUtil.isBlank(dataList.get(position).getRemark())) {
				holder.rem.setText(StringUtil.leftCut(dataList.get(position)
						.getRemark(), 6));
			} else {
				holder.rem.setText("");
			}
			// The delete control is hidden on every row, so the list on this screen is read-only.
			holder.del.setVisibility(View.GONE);

			return convertView;
		}

		/*
		 * 数据结构
		 */
		class ViewHolder {
			TextView name;
			TextView del;
			TextView rem;
		}

	}
}
