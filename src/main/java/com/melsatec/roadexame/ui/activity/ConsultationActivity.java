/*
 * Lists the consultation notices for one recruiting offer of the coach, using the launch intent's
 * "TYPE" extra to choose the offer kind. Each kind sets the title, reads its bean from a matching
 * extra and asks ConsultationGetAsyncTask for notices with a source code from "1" to "4" plus that
 * bean's id. Results are appended to consultationBeans, which the adapter was given, and the total
 * is shown above the list. The adapter also gets the handler, which places a phone call when it
 * receives message 1 with a number.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.ConsultationAdapter;
import com.melsatec.roadexame.asynctask.http.ConsultationGetAsyncTask;
import com.melsatec.roadexame.bean.CoachCardBean;
import com.melsatec.roadexame.bean.ConsultationBean;
import com.melsatec.roadexame.bean.ConsultationList;
import com.melsatec.roadexame.bean.CouponBean;
import com.melsatec.roadexame.bean.FreeLearnBean;
import com.melsatec.roadexame.bean.LimitTimeBean;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class ConsultationActivity extends BaseActivity {

	// UI控件
	private TextView tv_consultation;
	private TextView calendar_top_title;
	private ListView lv_recruit;

	private ConsultationAdapter adapter;

	/**
	 * Holds the intent's "TYPE" extra; init compares it with "limitSave", "freeLearnSave" and
	 * "RecruitStuCou", and any other value is treated as a coach card.
	 */
	private String type = "";

	private CoachCardBean coachCardBean;
	private CouponBean couponBean;
	private FreeLearnBean learnBean;
	private LimitTimeBean limitBean;

	private Context mContext;

	private List<ConsultationBean> consultationBeans = new ArrayList<ConsultationBean>();

	private LinearLayout ll_card_compile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recruit_stu_list);

		View btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The application context is used for the adapter and toasts, not the activity.
		mContext = getApplicationContext();
		type = getIntent().getStringExtra("TYPE");
		init();
	}

	// 回调监听
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 carries the phone number to dial in msg.obj; other message codes are
			// ignored.
			if (msg.what == 1) {
				// 获取号码
				String phone = (String) msg.obj;
				if (StringUtil.isEmpty(phone)) {
					Toast.makeText(ConsultationActivity.this, "对不起，电话不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					// ACTION_CALL dials straight away instead of opening the dialer, which on
					// Android needs the CALL_PHONE permission.
					Intent intent = new Intent(android.content.Intent.ACTION_CALL,
							Uri.parse("tel:" + phone));
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * 初始化控件
	 */
	private void init() {
		// 初始化控件
		calendar_top_title = (TextView) findViewById(R.id.calendar_top_title);
		tv_consultation = (TextView) findViewById(R.id.tv_consultation);
		lv_recruit = (ListView) findViewById(R.id.lv_recruit);
		tv_consultation.setVisibility(View.VISIBLE);
		ConfigDao.get();
		int coachID = Integer.parseInt(ConfigDao.get("USER_ID", "0"));

		// The adapter gets the handler so that a row can send the message that places a call.
		adapter = new ConsultationAdapter(mContext, consultationBeans, handler);
		lv_recruit.setAdapter(adapter);
		/**
		 * 限时优惠
		 */
		if (type.equals("limitSave")) {
			calendar_top_title.setText("限时优惠");
			limitBean = (LimitTimeBean) getIntent().getSerializableExtra(
					"LIMIT");
			// Time-limited offers use source code "3" with the bean's time_limit_id.
			getconsultationData(coachID, "3", limitBean.getTime_limit_id());
		} // 免费试学
		else if (type.equals("freeLearnSave")) {
			calendar_top_title.setText("免费试学");
			learnBean = (FreeLearnBean) getIntent().getSerializableExtra(
					"FREELEARN");
			// Free trial lessons use code "4" with try_learn_id.
			getconsultationData(coachID, "4", learnBean.getTry_learn_id());
		}
		/**
		 * 招生优惠券
		 */
		else if (type.equals("RecruitStuCou")) {
			calendar_top_title.setText("招生优惠券");
			couponBean = (CouponBean) getIntent().getSerializableExtra(
					"RECRUITSTU");
			// Recruiting coupons use code "2" with coupon_id.
			getconsultationData(coachID, "2", couponBean.getCoupon_id());
		} else {
			calendar_top_title.setText("招生名片");
			coachCardBean = (CoachCardBean) getIntent().getSerializableExtra(
					"COACHCARD");
			// The fallback is the coach card, code "1" with card_id.
			getconsultationData(coachID, "1", coachCardBean.getCard_id());
		}

	}

	/**
	 * 获取咨询列表数据
	 */
	public void getconsultationData(int coachID, String infofrom, String id) {
		// The coach id is sent as a string, together with the source code and the offer id picked
		// in init.
		ConsultationGetAsyncTask asyncTask = new ConsultationGetAsyncTask(
				appContext, String.valueOf(coachID), infofrom, id);
		asyncTask
				.setOnStatusChangeListener(new ConsultationGetAsyncTask.onStatusChangeListener() {

					@Override
					public void onProgress(String action) {
						showLoadingDialog("正在获取数据,请稍后……");
					}

					@Override
					public void onError(String message) {
						dismissLoadingDialog();
						ToastHelper.ToastMessage(appContext, message);
					}

					@Override
					public void onSuccessful(ConsultationList objList) {
						dismissLoadingDialog();
						// Results are appended, not replacing the list, so each call of this
						// method adds to the rows already shown.
						consultationBeans.addAll(objList.getList());
						adapter.notifyDataSetChanged();
						// The count shown is the size of this response only, e.g. 5 notices gives
						// "总共收到报名通知：5个".
						tv_consultation.setText("总共收到报名通知："
								+ objList.getList().size() + "个");
					}
				});

		asyncTask.submit();

	}

}
