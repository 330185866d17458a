/*
 * Edits one coupon: the amount, how many coupons there are, and a validity period picked from four
 * buttons. If the starting Intent carries a "couponBean" extra, the form is filled from it;
 * otherwise a new bean with a fresh id is used. onCreate must run init before initAction and
 * initCouponView, because both rely on butArr and the text fields. Tapping OK checks the inputs in
 * a fixed order and copies them onto couponBean. upload then sends the bean with
 * CouponAddAsyncTask, and on success the activity returns RESULT_OK and closes.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.CouponAddAsyncTask;
import com.melsatec.roadexame.bean.CouponBean;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.util.UUIDTool;

public class StuDriverCouponActivity extends BaseActivity {
	/**
	 * 一星期按钮
	 */
	private Button btn_yhq_cou0;
	/**
	 * 一个月按钮
	 */
	private Button btn_yhq_cou1;
	/**
	 * 三个月按钮
	 */
	private Button btn_yhq_cou2;
	/**
	 * 六个月按钮
	 */
	private Button btn_yhq_cou3;
	/**
	 * 确定按钮
	 */
	private Button btn_yhq_ok;

	/**
	 * 优惠券数量
	 */
	private EditText et_class_number;

	/**
	 * 优惠券金额
	 */
	private EditText et_class_amount;

	/**
	 * Built in init in the order week, month, three months, six months, so index i pairs with
	 * strArrId[i].
	 */
	private Button[] butArr = null;
	/**
	 * 文字数组
	 */
	private String[] strArr = {  "一星期", "一个月", "三个月",
			"六个月" };
	
	
	/**
	 * 有效期id数组
	 */
	private String[] strArrId = {  "1", "2", "3",
			"4" };

	/**
	 * Stays null until a period button is tapped or an existing coupon is loaded; afterwards it
	 * holds one of "1" to "4", and OK refuses to submit while it is empty.
	 */
	private String timeRange = null;

	/**
	 * Either the bean passed in or a new one; OK writes the form values onto this same object, so
	 * an edited coupon keeps its original coupon_id.
	 */
	private CouponBean couponBean;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_studriver_coupon);

		/*-------------------------- 初始化View --------------------------*/
		this.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StuDriverCouponActivity.this.finish();
			}
		});

		// init must come first, since initAction and initCouponView both index butArr and use the
		// EditTexts.
		init();
		initAction();
		
		// A "couponBean" extra means an existing coupon is being edited.
		if(this.getIntent().getSerializableExtra("couponBean") != null) {
			couponBean = (CouponBean) this.getIntent().getSerializableExtra("couponBean");
			initCouponView(couponBean);
		} else {
			couponBean = new CouponBean();
			couponBean.setCoupon_id(UUIDTool.getUUID());
		}
	}

	/**
	 * Expects time_range between 1 and 4, because it is used as butArr[time_range - 1]; for
	 * example, 3 highlights the three-month button and sets timeRange to "3".
	 */
	private void initCouponView(CouponBean couponBean) {
		et_class_amount.setText(String.valueOf(couponBean.getAmount()));
		et_class_number.setText(String.valueOf(couponBean.getCoupon_count()));
		timeRange = String.valueOf(couponBean.getTime_range());
		butArr[couponBean.getTime_range() - 1].setBackgroundResource(R.drawable.xyzt_eid_button_sel);
		butArr[couponBean.getTime_range() - 1].setTextColor(getResources().getColor(R.color.white));
	}

	private void init() {
		/*-------------------------- 按钮初始化 --------------------------*/
		btn_yhq_cou0 = (Button) findViewById(R.id.btn_yhq_cou0);
		btn_yhq_cou1 = (Button) findViewById(R.id.btn_yhq_cou1);
		btn_yhq_cou2 = (Button) findViewById(R.id.btn_yhq_cou2);
		btn_yhq_cou3 = (Button) findViewById(R.id.btn_yhq_cou3);
		btn_yhq_ok = (Button) findViewById(R.id.btn_yhq_ok);
		et_class_number = (EditText) findViewById(R.id.et_class_number);
		et_class_amount = (EditText) findViewById(R.id.et_class_amount);

		

		butArr = new Button[] { btn_yhq_cou0, btn_yhq_cou1, btn_yhq_cou2,
				btn_yhq_cou3 };

	}

	private void initAction() {

		// position is copied into a final local so each listener remembers its own button index.
		for (int i = 0; i < butArr.length; i++) {
			final int position = i;
			butArr[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every button is reset to the normal style first, so only the tapped one
					// stays highlighted; tapping index 2 sets timeRange to "3".
					for (int j = 0; j < butArr.length; j++) {
						butArr[j]
								.setBackgroundResource(R.drawable.xyzt_eid_button_nor);
						butArr[j].setTextColor(getResources().getColor(
								R.color.setting_2));
					}
					butArr[position]
							.setBackgroundResource(R.drawable.xyzt_eid_button_sel);
					butArr[position].setTextColor(getResources().getColor(
							R.color.white));
					timeRange = strArrId[position];
				}
			});
		}

		btn_yhq_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String amount = et_class_amount.getText().toString().trim();
				String couponCount = et_class_number.getText().toString().trim();
				// Each check stops at the first failure with a toast and uploads nothing; amount
				// "600" gives the over-500 message, while "0" passes because only an upper limit
				// is checked.
				if (StringUtil.isEmpty(amount)) {

					ToastHelper.ToastMessage(appContext, "请输入优惠券金额！");

				}
				// 优惠券金额不超过500
				else if ((Integer.valueOf(amount)).intValue() > 500) {
					ToastHelper.ToastMessage(appContext, "优惠券金额不得超过500！");
				}

				else if (StringUtil.isEmpty(couponCount)) {

					ToastHelper.ToastMessage(appContext, "请输入优惠券数量！");

				}
				// 优惠券数量不超过1000个
				else if ((Integer.valueOf(couponCount)).intValue() > 1000) {
					ToastHelper.ToastMessage(appContext, "优惠券数量不得超过1000！");
				}

				else if (StringUtil.isEmpty(timeRange)) {

					ToastHelper.ToastMessage(appContext, "请选择有效期！");

				} else {
					
					couponBean.setAmount(Integer.parseInt(amount));
					couponBean.setCoupon_count(Integer.parseInt(couponCount));
					// The coach id is the stored USER_ID, or 0 when none is stored.
					couponBean.setCoach_id(Integer.parseInt(ConfigDao.get().get("USER_ID", "0")));
					couponBean.setTime_range(Integer.parseInt(timeRange));
					upload(couponBean);
				}
			}
		});

		// EditText hint控制
		et_class_amount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {// 失去焦点
					((TextView) v).setHint("填写优惠券金额，不超过500");
				} else {// 得到焦点
					((TextView) v).setHint("");
				}
			}
		});

		et_class_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {// 失去焦点
					((TextView) v).setHint("填写优惠券金额，不超过1000个");
				} else {// 得到焦点
					((TextView) v).setHint("");
				}
			}
		});
	}

	/**
	 * The listener is attached before submit so that no status callback is missed; a progress
	 * update shows the loading dialog, an error hides it and shows the message, and success
	 * returns RESULT_OK with an empty Intent.
	 */
	public void upload(CouponBean couponBean) {
		CouponAddAsyncTask task = new CouponAddAsyncTask(appContext, couponBean);
		task.setOnStatusChangeListener(new CouponAddAsyncTask.onStatusChangeListener() {

			@Override
			public void onProgress(String message) {
				StuDriverCouponActivity.this.showLoadingDialog(message);
				System.out.println("message" + message);
			}

			@Override
			public void onError(String errorMessage) {
				StuDriverCouponActivity.this.dismissLoadingDialog();
				System.out.println("errorMessage" + errorMessage);
				UIHelper.ToastMessage(appContext, errorMessage);
			}

			@Override
			public void onSuccessful(int class_id) {

				Intent intent = new Intent();
				StuDriverCouponActivity.this.setResult(RESULT_OK, intent);
				StuDriverCouponActivity.this.finish();

			}

		});
		task.submit();

	}

}
