/*
 * Shows the coupon passed in the "CouponBean" extra as a driving-school coupon card, with count,
 * amount, owner name and avatar. It first binds views from the login user, then sets listeners,
 * then requests the coach card for the stored USER_ID. A non-empty coach result replaces the name
 * and avatar and saves both to config. Buttons open the coupon list, share the coupon, or confirm
 * and delete it. A successful delete opens RecruitStuCouponActivity and closes this screen.
 */
package com.melsatec.roadexame.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.CoachCardGetAsyncTask;
import com.melsatec.roadexame.asynctask.http.CouponDelAsyncTask;
import com.melsatec.roadexame.asynctask.http.CouponShareAsyncTask;
import com.melsatec.roadexame.bean.CoachCardBean;
import com.melsatec.roadexame.bean.CoachCardInfoList;
import com.melsatec.roadexame.bean.CouponBean;
import com.melsatec.roadexame.common.BitmapManager;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.view.CircleImageView;

/***
 * 1.招生优惠券（包含招生优惠券）
 * 2.招生优惠券列表
 *
 */
public class RecruitStuCouActivity extends BaseActivity {
	//优惠券头像
	private CircleImageView coupon_avatar;
	private TextView tv_name;
	//详细信息
	private TextView tv_details;
	//领取到的钱数
	private TextView tv_money;
	private LinearLayout ll_coupon_list;
	//优惠券修改
	private LinearLayout ll_coupon_update;
	//分享
	private LinearLayout ll_coupon_share;

	private LinearLayout setting_head_left_btn;
	private CoachCardBean coachCardBean;
	private CouponBean couponBean;

	/**
	 * Built in onCreate from the default avatar drawable and used for both the login user's avatar
	 * and the coach's.
	 */
	BitmapManager bmpManager;
	/**
	 * Holds the current delete confirmation; each dialogDel call replaces it with a new dialog.
	 */
	private AlertDialog myDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recruit_stu_cou);
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.user_center_default_avatar));
		// The extra must be present, because init reads the coupon count and amount without a null
		// check.
		couponBean = (CouponBean)getIntent().getSerializableExtra("CouponBean");
		init();
		initAction();
		// Must run after init, since its callback writes into tv_name and coupon_avatar, which
		// init binds.
		getCoachInfoView();
	}

	private void init() {
		coupon_avatar = (CircleImageView) findViewById(R.id.coupon_avatar);
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_details = (TextView)findViewById(R.id.tv_details);
		tv_money = (TextView)findViewById(R.id.tv_money);
		ll_coupon_list = (LinearLayout)findViewById(R.id.ll_coupon_list);
		ll_coupon_update = (LinearLayout)findViewById(R.id.ll_coupon_update);
		ll_coupon_share = (LinearLayout)findViewById(R.id.ll_coupon_share);
		setting_head_left_btn = (LinearLayout) findViewById(R.id.setting_head_left_btn);
		//姓名
		if(!StringUtil.isEmpty(appContext.getLoginUser().getNick())){
			tv_name.setText(appContext.getLoginUser().getNick() + "的学车优惠券");
		}else{
			tv_name.setText(appContext.getLoginUser().getUsername() + "的学车优惠券");
		}
		tv_details.setText(couponBean.getCoupon_count()+"张优惠券");
		tv_money.setText(couponBean.getAmount()+"元");
		String avatar_head = appContext.getLoginUser().getAvatar();
		// A relative avatar path gets a fixed host prefix; the "http" test is case-insensitive and
		// also matches "https" URLs.
		if (avatar_head != null && avatar_head.length() > 0) {
			if (appContext.getLoginUser().getAvatar().toLowerCase().startsWith("http")) {
				bmpManager.loadBitmap(appContext.getLoginUser().getAvatar(),coupon_avatar);
			} else {
				bmpManager.loadBitmap(String.format("%s%s", "http://student.example",appContext.getLoginUser().getAvatar()),coupon_avatar);
			}
		}
	}

	private void initAction() {
		ll_coupon_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RecruitStuCouActivity.this, RecruitStuListActivity.class);
				intent.putExtra("TYPE", "RecruitStuCou");
				startActivity(intent);
			}
		});

		ll_coupon_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//弹出对话框删除
				dialogDel();
			}
		});
		//分享
  		ll_coupon_share.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
				// No listener is attached, so the share result is never shown on this screen.
				CouponShareAsyncTask task = new CouponShareAsyncTask(appContext, couponBean.getCoupon_id());
				task.submit();
  			}
  		});

  		setting_head_left_btn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	public void dialogDel() {
		myDialog = new AlertDialog.Builder(RecruitStuCouActivity.this).create();
		// The dialog is shown first so that its window exists before the custom layout replaces
		// the window content.
		myDialog.show();
		View dialogView = LayoutInflater.from(RecruitStuCouActivity.this)
				.inflate(R.layout.diolog_popup, null);
		myDialog.getWindow().setContentView(dialogView);
		myDialog.getWindow().findViewById(R.id.pop_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the confirmation before the delete request starts.
				myDialog.dismiss();
				delCouponData(couponBean);
			}
		});
		myDialog.getWindow().findViewById(R.id.pop_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
	}
	/** 删除优惠券*/
	public void delCouponData(CouponBean couponBean) {
		// The whole coupon bean is handed to the task, not only its id.
		CouponDelAsyncTask task = new CouponDelAsyncTask(appContext, couponBean);
		task.setOnStatusChangeListener(new CouponDelAsyncTask.onStatusChangeListener() {
			@Override
			public void onProgress(String message) {
				// The loading dialog opened here is closed in both onError and onSuccessful.
				showLoadingDialog("正在删除,请稍后……");
			}

			@Override
			public void onError(String errorMessage) {
				dismissLoadingDialog();
				UIHelper.ToastMessage(appContext, errorMessage);
			}

			@Override
			public void onSuccessful(int userId) {
				dismissLoadingDialog();
				// After deleting, the coupon list opens and this screen finishes, so going back
				// cannot return to the removed coupon.
				Intent intent = new Intent();
				intent.setClass(RecruitStuCouActivity.this, RecruitStuCouponActivity.class);
				startActivity(intent);
				RecruitStuCouActivity.this.finish();
			}
		});
		task.submit();
	}


	/**
	 * 获取教练信息
	 *
	 */
	private void getCoachInfoView(){
		// Defaults to 0 when USER_ID is unset; a non-numeric stored value throws
		// NumberFormatException.
		int userId = Integer.parseInt(ConfigDao.get("USER_ID", "0"));
		CoachCardGetAsyncTask task = new CoachCardGetAsyncTask(appContext, userId);
		task.setOnStatusChangeListener(new CoachCardGetAsyncTask.onStatusChangeListener() {
			@Override
			public void onProgress(String message) {
				// Progress and errors go only to standard output, so on failure the screen keeps
				// the login user's name and avatar.
				System.out.println("message" + message);
			}

			@Override
			public void onError(String errorMessage) {
				System.out.println("errorMessage" + errorMessage);
			}

			@Override
			public void onSuccessful(CoachCardInfoList bean) {
				// A null or empty list also leaves the login user's values in place.
				if (bean.getList() != null && bean.getList().size() != 0) {
					coachCardBean = bean.getList().get(0);
					// 保存教练姓名
					ConfigDao.get(appContext).saveConfig("COACH_NAME", coachCardBean.getName());
					showAvatar();
					// The coach's name overrides the nick or username title set in init.
					tv_name.setText(coachCardBean.getName() + "的学车优惠券");
				}
			}
		});
		task.submit();
	}
	/**
	 * 显示头像
	 *
	 */
	private void showAvatar() {
		String img_url = coachCardBean.getAvatar();
		// The avatar is saved before the emptiness check, so an empty value is stored as well.
		ConfigDao.get(appContext).saveConfig("COACH_AVATAR", coachCardBean.getAvatar());
		if (img_url != null && img_url.length() > 0) {
			// The same rule as in init applies: absolute URLs load directly, and relative paths
			// get the fixed host prefix.
			if (img_url.toLowerCase().startsWith("http")) {
				bmpManager.loadBitmap(img_url,coupon_avatar);
			} else {
				bmpManager.loadBitmap(String.format("%s%s", "http://student.example",img_url),coupon_avatar);
			}
		}
	}
}
