/*
 * Lets a coach issue a recruiting coupon. On creation it reads the stored coach id and asks the
 * server for the coach's recruiting card; isCoachCard becomes true only when that request
 * succeeds. The validity dialog stores the chosen period in time_range, and fillCouponBean checks
 * the amount and count and builds couponBean from them. uploadCoupon sends that bean and, on
 * success, hands it to RecruitStuCouActivity and closes this screen. The confirm button only shows
 * a prompt until the card lookup has succeeded.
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
import com.melsatec.roadexame.asynctask.http.CoachCardGetAsyncTask;
import com.melsatec.roadexame.asynctask.http.CouponAddAsyncTask;
import com.melsatec.roadexame.bean.CoachCardInfoList;
import com.melsatec.roadexame.bean.CouponBean;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.DateUtil;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.util.UUIDTool;

import java.util.Date;

/**
 * 发放优惠券
 */
public class RecruitStuCouponActivity extends BaseActivity {

	/**
	 * Parsed from the stored "USER_ID" setting, with "0" used when none is stored; parseInt throws
	 * if the stored text is not a number.
	 */
	private int coachID;

	private Button btn_coupon_ok;
	private TextView tv_coupon_yxq;
	private RelativeLayout rl_coupon_yxq;
	private EditText et_coupon_je , et_coupon_sl;

	private AlertDialog myDialog = null;

	/**
	 * Labels for the four validity choices, indexed by time_range - 1.
	 */
	private String[] yxqArr = {"一星期", "一个月", "三个月", "六个月"};

	/**
	 * Chosen validity period, 1 to 4 (dialog position + 1); it starts at 2, so the second label
	 * applies if the dialog is never used.
	 */
	private int time_range = 2;

	/**
	 * Rebuilt on every upload attempt and left null when validation fails, which is how
	 * uploadCoupon knows to stop.
	 */
	private CouponBean couponBean;

	/**
	 * Written only by the card lookup callbacks, so it stays false until the server confirms a
	 * card exists.
	 */
	private boolean isCoachCard = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recruit_stu_yhq);
		findViewById(R.id.setting_head_left_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		init();
	}

	private void init() {

		ConfigDao.get();
		coachID = Integer.parseInt(ConfigDao.get("USER_ID", "0"));

		tv_coupon_yxq = (TextView) findViewById(R.id.tv_coupon_yxq);
		rl_coupon_yxq = (RelativeLayout) findViewById(R.id.rl_coupon_yxq);
		btn_coupon_ok = (Button) findViewById(R.id.btn_coupon_ok);
		et_coupon_je = (EditText) findViewById(R.id.et_coupon_je);
		et_coupon_sl = (EditText) findViewById(R.id.et_coupon_sl);

		// The limit hint shows only while the field is unfocused and is cleared on focus, so
		// typing starts in an empty field.
		et_coupon_je.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					((TextView)v).setHint("优惠金额不超过500");
				}else{
					((TextView)v).setHint("");
				}
			}
		});

		et_coupon_sl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					((TextView)v).setHint("点击输入，不超过1000");
				}else{
					((TextView)v).setHint("");
				}
			}
		});

		// The lookup is asynchronous, so a tap on confirm before it answers still gets the "fill
		// in card" prompt.
		initCoachInfoView();

		/**
		 * 优惠券有效期
		 */
		rl_coupon_yxq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogTime();
			}
		});

		btn_coupon_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!isCoachCard){
					ToastHelper.ToastMessage(appContext, "请先填写招生名片信息！");
				}else {
					uploadCoupon();
				}
			}
		});
	}

	/**
	 * 填充CouponBean对象属性，校验失败时couponBean为null
	 */
	public void fillCouponBean() {
		// Checks run in order amount, then count; the first failure shows a toast, nulls
		// couponBean and returns, so later fields are not checked.
		couponBean = new CouponBean();
		String coupon_je = et_coupon_je.getText().toString().trim();
		if (StringUtil.isEmpty(coupon_je)) {
			ToastHelper.ToastMessage(appContext, "请输入优惠券金额！");
			couponBean = null;
			return;
		}
		// Non-numeric input also lands here because overLimit treats a parse failure as over the
		// limit, e.g. "abc" gets the "over 500" message.
		if (overLimit(coupon_je, 500)) {
			ToastHelper.ToastMessage(appContext, "优惠券金额不能超过500！");
			couponBean = null;
			return;
		}
		String coupon_sl = et_coupon_sl.getText().toString().trim();
		if (StringUtil.isEmpty(coupon_sl)) {
			ToastHelper.ToastMessage(appContext, "请输入优惠券数量！");
			couponBean = null;
			return;
		}
		if (overLimit(coupon_sl, 1000)) {
			ToastHelper.ToastMessage(appContext, "优惠券数量不能超过1000！");
			couponBean = null;
			return;
		}
		couponBean.setCoupon_id(UUIDTool.getUUID());
		// Both values already parsed inside overLimit, so these conversions cannot fail here.
		couponBean.setAmount(Integer.valueOf(coupon_je));
		couponBean.setCoupon_count(Integer.valueOf(coupon_sl));
		ConfigDao.get();
		couponBean.setCoach_id(Integer.parseInt(ConfigDao.get("USER_ID", "0")));
		couponBean.setCreate_time(DateUtil.getFormatDate(new Date()));
		couponBean.setTime_range(time_range);
	}

	/**
	 * True when the value exceeds the limit or cannot be parsed as an int; the limit itself
	 * passes, e.g. "1000" with limit 1000 gives false, "1001" gives true.
	 */
	private static boolean overLimit(String value, int limit) {
		try {
			return Integer.parseInt(value) > limit;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	/**
	 * 优惠券有效期
	 */
	public void dialogTime() {
		// The dialog is shown first and its window content replaced afterwards, because
		// AlertDialog installs its own layout when shown and would cover an earlier one.
		myDialog = new AlertDialog.Builder(this).create();
		myDialog.setCancelable(false);
		EditText editText = new EditText(this);
		myDialog.setView(editText);
		myDialog.show();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_zsmp, null);
		LinearLayout dialog_coupon_time = (LinearLayout) view.findViewById(R.id.dialog_coupon_time);
		LinearLayout dialog_stu_compile_sub = (LinearLayout) view.findViewById(R.id.dialog_stu_compile_sub);
		LinearLayout dialog_coupon_time0 = (LinearLayout) view.findViewById(R.id.dialog_coupon_time0);
		LinearLayout dialog_coupon_time1 = (LinearLayout) view.findViewById(R.id.dialog_coupon_time1);
		LinearLayout dialog_coupon_time2 = (LinearLayout) view.findViewById(R.id.dialog_coupon_time2);
		LinearLayout dialog_coupon_time3 = (LinearLayout) view.findViewById(R.id.dialog_coupon_time3);
		
		final TextView tv_coupon_time0 = (TextView) view.findViewById(R.id.tv_coupon_time0);
		final TextView tv_coupon_time1 = (TextView) view.findViewById(R.id.tv_coupon_time1);
		final TextView tv_coupon_time2 = (TextView) view.findViewById(R.id.tv_coupon_time2);
		final TextView tv_coupon_time3 = (TextView) view.findViewById(R.id.tv_coupon_time3);
		final TextView[] textArr = {tv_coupon_time0 , tv_coupon_time1 , tv_coupon_time2 , tv_coupon_time3};
		final LinearLayout[] lineaArr = {dialog_coupon_time0 , dialog_coupon_time1 , dialog_coupon_time2 , dialog_coupon_time3};

		// The inflated layout holds more than one dialog body; only the validity choices are made
		// visible.
		dialog_stu_compile_sub.setVisibility(View.GONE);
		dialog_coupon_time.setVisibility(View.VISIBLE);

		myDialog.getWindow().setContentView(view);

		// Each option's listener resets all four to the unselected style, then highlights the
		// tapped one; tapping the third (position 2) sets time_range to 3, label "三个月".
		for (int i = 0; i < lineaArr.length; i++) {
			final int position = i;
			lineaArr[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					for (int i = 0; i < lineaArr.length; i++) {
						lineaArr[i].setBackgroundResource(R.drawable.xyzt_eid_button_nor);
						textArr[i].setTextColor(getResources().getColor(R.color.tab_pitch_on));
					}
					textArr[position].setTextColor(getResources().getColor(R.color.white));
					lineaArr[position].setBackgroundResource(R.drawable.xyzt_eid_button_sel);

					time_range = position + 1;
				}
			});
		}

		// The button is found through the window because the inflated view is now its content; as
		// the dialog is not cancelable, this is the only way to close it.
		myDialog.getWindow().findViewById(R.id.dialog_coupon_ok)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						tv_coupon_yxq.setText(yxqArr[time_range-1]);
					}
				});
	}
	
	/**
	 * 上传优惠券
	 */
	public void uploadCoupon(){
		// Validation happens here, so a failed check shows its toast and sends nothing.
		fillCouponBean();
		if (couponBean == null) {
			return;
		}
		CouponAddAsyncTask task = new CouponAddAsyncTask(appContext, couponBean);
		task.setOnStatusChangeListener(new CouponAddAsyncTask.onStatusChangeListener() {
			@Override
			public void onProgress(String message) {
				showLoadingDialog(message);
				System.out.println("message" + message);
			}

			@Override
			public void onError(String errorMessage) {
				dismissLoadingDialog();
				System.out.println("errorMessage" + errorMessage);
				UIHelper.ToastMessage(appContext, errorMessage);
			}

			@Override
			public void onSuccessful(int class_id) {
				// The bean passed on is the one built locally; the id returned by the server is
				// not used.
				Intent intent = new Intent(RecruitStuCouponActivity.this , RecruitStuCouActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("CouponBean", couponBean);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		});
		task.submit();
	}

	/**
	 * Queries the card for coachID; a "暂无数据" error means the coach has no card yet, while any
	 * other error is only shown and leaves isCoachCard unchanged.
	 */
	private void initCoachInfoView() {
		CoachCardGetAsyncTask task = new CoachCardGetAsyncTask(appContext,
				coachID);
		task.setOnStatusChangeListener(new CoachCardGetAsyncTask.onStatusChangeListener() {
			@Override
			public void onProgress(String message) {
				System.out.println("message" + message);
			}

			@Override
			public void onError(String errorMessage) {
				System.out.println("errorMessage" + errorMessage);
				if (errorMessage.equals("暂无数据")) {
					isCoachCard = false;
					UIHelper.ToastMessage(appContext, "请先编辑招生名片信息！");
				} else {
					UIHelper.ToastMessage(appContext, errorMessage);
				}
			}

			@Override
			public void onSuccessful(CoachCardInfoList coachCardInfoList) {
				isCoachCard = true;
			}
		});
		task.submit();
	}
}
