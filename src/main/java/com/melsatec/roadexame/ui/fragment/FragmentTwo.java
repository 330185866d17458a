/*
 * Builds a screen of entry tiles for a coach's recruiting tools and sends each tap either to a
 * screen or to a prompt dialog. The prompt depends on login state, phone binding and whether a
 * coach card exists. Every resume re-fetches the coach card while logged in and sets isCoachInfo,
 * which gates the coupon, limit-time and free-learn tiles. Those three tiles fetch a list and open
 * the detail screen for the first entry whose status is "Y", or else the list screen. A
 * phone-binding dialog drives the SMS code request and a shared countdown, checks the typed code
 * against the one the server returned, then submits the binding.
 */
package com.melsatec.roadexame.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.CoachCardGetAsyncTask;
import com.melsatec.roadexame.asynctask.http.CouponGetAsyncTask;
import com.melsatec.roadexame.asynctask.http.FreeLearnGetAsyncTask;
import com.melsatec.roadexame.asynctask.http.LimitTimeGetAsyncTask;
import com.melsatec.roadexame.asynctask.http.SmsAsyncTask;
import com.melsatec.roadexame.asynctask.http.UpdateBindMobileAsyncTask;
import com.melsatec.roadexame.bean.CoachCardInfoList;
import com.melsatec.roadexame.bean.CouponInfoList;
import com.melsatec.roadexame.bean.FreeLearnList;
import com.melsatec.roadexame.bean.LimitTimeList;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.ui.activity.BaseFragment;
import com.melsatec.roadexame.ui.activity.CoachCardActivity;
import com.melsatec.roadexame.ui.activity.CoachCardCompileActivity;
import com.melsatec.roadexame.ui.activity.EarnCoinsActivity;
import com.melsatec.roadexame.ui.activity.ExamPlanActivity;
import com.melsatec.roadexame.ui.activity.FreeLearnActivity;
import com.melsatec.roadexame.ui.activity.LimitTimeDetailsActivity;
import com.melsatec.roadexame.ui.activity.MainActivity;
import com.melsatec.roadexame.ui.activity.MassSMSActivity;
import com.melsatec.roadexame.ui.activity.RecruitStuCouActivity;
import com.melsatec.roadexame.ui.activity.RecruitStuCouponActivity;
import com.melsatec.roadexame.ui.activity.StudentActivity;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.util.UIHelper;

/**
 * 拉新版块
 */
@SuppressLint("NewApi")
public class FragmentTwo extends BaseFragment {
	/**
	 * One countdown is created per view and reused across bind dialogs; isCounting tracks whether
	 * it is running.
	 */
	private TimeCount time;
	/**
	 * Reassigned each time dialogBind inflates a new dialog layout, so these always point at the
	 * latest bind dialog.
	 */
	private EditText dialog_mobile, dialog_code, dialog_name;
	private TextView tv_getvercode;
	/**
	 * Holds the code from the last successful SMS request and stays null until one succeeds. The
	 * bind button reads it to check what the user typed.
	 */
	private String vercode_str;// 验证码
	/**
	 * Set to 1 just before setBindMobile, which sends it to the server as the string "1".
	 */
	private int is_bind_mobile;// 绑定状态
	/**
	 * Becomes true only after a coach card with a non-empty name loads. No shown code sets it back
	 * to false, so it stays true for the life of this fragment.
	 */
	private boolean isCoachInfo = false;
	/**
	 * Blocks further code requests while the countdown runs. The countdown's onFinish clears it,
	 * and so does an SMS error.
	 */
	private boolean isCounting = false;
	LinearLayout ll_coach_card, ll_recruit_coupon, ll_limit_time,
			ll_free_learn;// 教练名片、拉新优惠券、抵用券、领用券
	RelativeLayout rl_student, rl_exam_plan, rl_messaging;// 学员管理、考试计划、定时群发
	/**
	 * Holds the most recently created dialog. Its button listeners read this field when clicked
	 * rather than a copy made at creation.
	 */
	AlertDialog myDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_recruit_stu, container, false);

		// A 59000 ms total with a 1000 ms step makes the button label count down once per second
		// for just under a minute.
		time = new TimeCount(59000, 1000);

		initElement();

		initAction();

		return view;
	}

	/** 倒计时 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Integer division turns milliseconds into whole seconds: 42700 ms left shows "剩余42秒".
			tv_getvercode.setText("剩余" + millisUntilFinished / 1000 + "秒");
		}

		@Override
		public void onFinish() {

			// Clearing the flag here lets the user request a new code once the minute is up.
			isCounting = false;
			tv_getvercode.setText("获取验证码");
		}

	}

	@Override
	public void onResume() {

		super.onResume();

		// Refreshing on every resume picks up a coach card the user just edited, for example after
		// returning from CoachCardCompileActivity. If USER_ID is not stored, the id defaults to 0.
		// A stored value that is not numeric makes parseInt throw NumberFormatException.
		if (appContext.getLoginUser() != null) {
			initCoachInfoView(Integer.parseInt(ConfigDao.get().get("USER_ID", "0")));
		}
	}

	private void initElement() {

		ll_coach_card = (LinearLayout) view.findViewById(R.id.ll_coach_card);
		ll_recruit_coupon = (LinearLayout) view
				.findViewById(R.id.ll_recruit_coupon);
		ll_limit_time = (LinearLayout) view.findViewById(R.id.ll_limit_time);
		ll_free_learn = (LinearLayout) view.findViewById(R.id.ll_free_learn);

		rl_student = (RelativeLayout) view.findViewById(R.id.rl_student);
		rl_exam_plan = (RelativeLayout) view.findViewById(R.id.rl_exam_plan);
		rl_messaging = (RelativeLayout) view.findViewById(R.id.rl_messaging);
	}

	private void initAction() {

		// Every tile first checks login and, if logged out, shows the type-1 login prompt. The
		// three fetch tiles also need isCoachInfo, otherwise they show the type-3 coach-card
		// prompt.
		ll_coach_card.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (appContext.getLoginUser() == null) {
					dialogLogin(1);
				} else {
					UIHelper.startActivity(activity, CoachCardActivity.class);
				}
			}
		});

		ll_recruit_coupon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (appContext.getLoginUser() == null) {
					dialogLogin(1);
				} else if (appContext.getLoginUser().getIs_bind_mobile() == 0) {
					dialogBind();
				} else {
					if (isCoachInfo) {
						getCouponData(Integer.parseInt(ConfigDao.get().get(
								"USER_ID", "0")));
					} else {
						dialogLogin(3);
					}
				}
			}
		});

		ll_limit_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (appContext.getLoginUser() == null) {
					dialogLogin(1);
				} else {
					if (isCoachInfo) {
						getLimitTimeData(Integer.parseInt(ConfigDao.get().get(
								"USER_ID", "0")));
					} else {
						dialogLogin(3);
					}
				}
			}
		});

		ll_free_learn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (appContext.getLoginUser() == null) {
					dialogLogin(1);
				} else {
					if (isCoachInfo) {
						getFreeLearnData(Integer.parseInt(ConfigDao.get().get(
								"USER_ID", "0")));
					} else {
						dialogLogin(3);
					}
				}
			}
		});

		rl_student.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (appContext.getLoginUser() != null) {
					UIHelper.startActivity(activity, StudentActivity.class);
				} else {
					dialogLogin(1);
				}
			}
		});

		rl_exam_plan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (appContext.getLoginUser() != null) {
					UIHelper.startActivity(activity, ExamPlanActivity.class);
				} else {
					dialogLogin(1);
				}
			}
		});

		rl_messaging.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (appContext.getLoginUser() != null) {
					UIHelper.startActivity(activity, MassSMSActivity.class);
				} else {
					dialogLogin(1);
				}
			}
		});
	}

	private void initCoachInfoView(int coachID) {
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
				// The server's "暂无数据" (no data) message counts as "no coach card yet" and leads to
				// the edit prompt. Any other error is just shown as a toast.
				if (errorMessage.equals("暂无数据")) {
					dialogLogin(3);
				} else {
					UIHelper.ToastMessage(appContext, errorMessage);
				}
			}

			@Override
			public void onSuccessful(CoachCardInfoList coachCardInfoList) {
				// A missing list, an empty list or a blank name on the first entry all mean the
				// card is incomplete. Only the first entry is saved.
				if (coachCardInfoList.getList() == null
						|| coachCardInfoList.getList().size() == 0
						|| StringUtil.isEmpty(coachCardInfoList.getList()
								.get(0).getName())) {
					dialogLogin(3);

				} else {
					// Name and avatar are stored in config under COACH_NAME and COACH_AVATAR
					// before the flag is raised.
					ConfigDao.get(FragmentTwo.this.appContext).saveConfig(
							"COACH_NAME",
							coachCardInfoList.getList().get(0).getName());
					ConfigDao.get(FragmentTwo.this.appContext).saveConfig(
							"COACH_AVATAR",
							coachCardInfoList.getList().get(0).getAvatar());
					isCoachInfo = true;
				}
			}
		});
		task.submit();
	}

	/**
	 * 等待领用券
	 * 
	 * @param coachID
	 */
	public void getFreeLearnData(final int coachID) {

		FreeLearnGetAsyncTask task = new FreeLearnGetAsyncTask(appContext,
				coachID);
		task.setOnStatusChangeListener(new FreeLearnGetAsyncTask.onStatusChangeListener() {

			@Override
			public void onProgress(String message) {
				showLoadingDialog("正在获取数据,请稍后");
			}

			@Override
			public void onError(String errorMessage) {
				dismissLoadingDialog();
				// "No data" is not an error here: it opens the free-learn list screen so the user
				// can create an entry.
				if (errorMessage.equals("暂无数据")) {
					UIHelper.startActivity(activity, FreeLearnActivity.class);
				} else {
					ToastHelper.ToastMessage(appContext, errorMessage);
				}
			}

			@Override
			public void onSuccessful(FreeLearnList freeLearnList) {

				dismissLoadingDialog();
				// Scans in list order and opens details for the first entry with status "Y",
				// tagged "freeLearnSave". With two entries ["N","Y"], the second opens. An empty
				// list or one with no "Y" entry falls through to the list screen.
				for (int i = 0; i < freeLearnList.getList().size(); i++) {
					if (freeLearnList.getList().get(i).getStatus()
							.equals("Y")) {
						Intent intent = new Intent(activity,
								LimitTimeDetailsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("FreeLearnBean", freeLearnList
								.getList().get(i));
						intent.putExtras(bundle);
						intent.putExtra("TYPE", "freeLearnSave");
						startActivity(intent);
						return;
					}
				}
				UIHelper.startActivity(activity, FreeLearnActivity.class);
			}
		});
		task.submit();
	}

	/**
	 * 限时抵用券
	 * 
	 * @param coachID
	 */
	public void getLimitTimeData(final int coachID) {

		LimitTimeGetAsyncTask task = new LimitTimeGetAsyncTask(appContext,
				coachID);
		task.setOnStatusChangeListener(new LimitTimeGetAsyncTask.onStatusChangeListener() {

			@Override
			public void onProgress(String message) {
				showLoadingDialog("正在获取数据,请稍后");
			}

			@Override
			public void onError(String errorMessage) {
				dismissLoadingDialog();
				if (errorMessage.equals("暂无数据")) {
					Intent intent = new Intent(activity,
							FreeLearnActivity.class);
					// The Limit extra of 2 sends limit-time requests to the same FreeLearnActivity
					// that free-learn uses.
					intent.putExtra("Limit", 2);
					startActivity(intent);
				} else {
					ToastHelper.ToastMessage(appContext, errorMessage);
				}
			}

			@Override
			public void onSuccessful(LimitTimeList objList) {

				dismissLoadingDialog();
				// Same first-"Y" scan as free-learn, but the bean goes under "LimitTimeBean" with
				// TYPE "limitSave". With no match, the list screen opens with Limit 2.
				for (int i = 0; i < objList.getList().size(); i++) {
					if (objList.getList().get(i).getStatus().equals("Y")) {
						Intent intent = new Intent(activity,
								LimitTimeDetailsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("LimitTimeBean", objList
								.getList().get(i));
						intent.putExtras(bundle);
						intent.putExtra("TYPE", "limitSave");
						startActivity(intent);
						return;
					}
				}
				Intent intent = new Intent(activity, FreeLearnActivity.class);
				intent.putExtra("Limit", 2);
				startActivity(intent);
			}
		});
		task.submit();
	}

	/**
	 * 拉新优惠券
	 */
	public void getCouponData(final int coachID) {

		// This task takes the coach id as a string, unlike the other two fetch tasks.
		CouponGetAsyncTask task = new CouponGetAsyncTask(appContext,
				String.valueOf(coachID));
		task.setOnStatusChangeListener(new CouponGetAsyncTask.onStatusChangeListener() {

			@Override
			public void onProgress(String message) {
				showLoadingDialog("正在获取数据,请稍后");
			}

			@Override
			public void onError(String errorMessage) {
				dismissLoadingDialog();
				if (errorMessage.equals("暂无数据")) {
					UIHelper.startActivity(activity,
							RecruitStuCouponActivity.class);
				} else {
					ToastHelper.ToastMessage(appContext, errorMessage);
				}
			}

			@Override
			public void onSuccessful(CouponInfoList objList) {

				dismissLoadingDialog();
				// The first coupon with status "Y" opens RecruitStuCouActivity with no TYPE extra.
				// Otherwise, and on "no data", RecruitStuCouponActivity opens.
				for (int i = 0; i < objList.getList().size(); i++) {
					if (objList.getList().get(i).getStatus().equals("Y")) {
						Intent intent = new Intent(activity,
								RecruitStuCouActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("CouponBean", objList.getList()
								.get(i));
						intent.putExtras(bundle);
						startActivity(intent);
						return;
					}
				}
				UIHelper.startActivity(activity,
						RecruitStuCouponActivity.class);
			}
		});
		task.submit();
	}

	/**
	 * 绑定手机dialog
	 */
	public void dialogBind() {
		myDialog = new AlertDialog.Builder(activity).create();
		// Giving the AlertDialog an EditText before show() keeps the window from blocking the soft
		// keyboard. The inputs in the custom layout set below need that keyboard.
		myDialog.setView(new EditText(activity));
		myDialog.show();

		View view = LayoutInflater.from(activity).inflate(
				R.layout.dialog_bind_mobile, null);
		dialog_mobile = (EditText) view.findViewById(R.id.dialog_input_mobile);
		dialog_name = (EditText) view.findViewById(R.id.dialog_input_name);
		dialog_code = (EditText) view.findViewById(R.id.dialog_input_key);
		tv_getvercode = (TextView) view.findViewById(R.id.tv_getvercode);

		// The content view is replaced after show() because the dialog's window content is only
		// set up once it is shown. The button lookups below therefore search this inflated layout.
		myDialog.getWindow().setContentView(view);

		tv_getvercode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Ignores taps while a countdown is running. An invalid number clears the field
				// and starts no timer.
				if (isCounting) {
					return;
				}
				String mobile = dialog_mobile.getText().toString();
				if (StringUtil.isEmpty(mobile) || !StringUtil.isMobileNO(mobile)) {
					ToastHelper.ToastMessage(appContext, "手机号格式错误，请重新输入");
					dialog_mobile.setText("");
				} else {
					// The flag and timer start before the request so rapid taps cannot send a
					// second SMS. getVercode's error path rolls both back.
					isCounting = true;
					time.start();
					getVercode(mobile);
				}
			}
		});

		myDialog.getWindow().findViewById(R.id.dialog_bind_no)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Checks run in a fixed order and stop at the first failure: name, phone
						// format, code entered, a code was received, then the codes match. The
						// dialog closes only when all of them pass.
						String name = dialog_name.getText().toString();
						if (StringUtil.isEmpty(name)) {
							ToastHelper.ToastMessage(appContext, "请输入真实姓名！");
							return;
						}

						String mobile = dialog_mobile.getText().toString();
						if (StringUtil.isEmpty(mobile)
								|| !StringUtil.isMobileNO(mobile)) {
							ToastHelper.ToastMessage(appContext, "请输入正确的手机号码！");
							return;
						}

						String vercode = dialog_code.getText().toString();
						if (StringUtil.isEmpty(vercode)) {
							ToastHelper.ToastMessage(appContext, "请输入验证码！");
							return;
						}
						if (StringUtil.isEmpty(vercode_str)) {
							ToastHelper.ToastMessage(appContext,
									"获取验证码失败，请重新获取！");
							return;
						}
						if (!vercode_str.equals(vercode)) {
							ToastHelper.ToastMessage(appContext, "验证码错误！");
							return;
						}
						myDialog.dismiss();
						is_bind_mobile = 1;
						setBindMobile(mobile, name);
					}
				});

		myDialog.getWindow().findViewById(R.id.dialog_bind_off)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
	}

	private void setBindMobile(String mobile,String realname) {
		UpdateBindMobileAsyncTask task = new UpdateBindMobileAsyncTask(
				appContext, mobile, String.valueOf(is_bind_mobile),realname);
		task.setOnStatusChangeListener(new UpdateBindMobileAsyncTask.onStatusChangeListener() {

			@Override
			public void onProgress(String message) {
				showLoadingDialog(message);
			}

			@Override
			public void onError(String errorMessage) {
				dismissLoadingDialog();
				UIHelper.ToastMessage(appContext, errorMessage);
			}

			@Override
			public void onSuccessful(UserInfo userInfo) {
				dismissLoadingDialog();
				UIHelper.ToastMessage(appContext, "手机绑定成功");
				// The returned user replaces the stored login user. The coupon tile's
				// getIs_bind_mobile() check then reads this saved user.
				appContext.saveUserInfo(userInfo, false);
			}
		});
		task.submit();
	}

	/**
	 * 登陆dialog
	 * 
	 * @param type
	 */
	public void dialogLogin(final int type) {
		// Avoids showing a dialog window on an activity that is going away, which Android rejects.
		if (activity.isFinishing()) {
			return;
		}
		myDialog = new AlertDialog.Builder(activity).create();
		myDialog.show();

		View view = LayoutInflater.from(activity).inflate(
				R.layout.dialog_confirm, null);
		TextView title = (TextView) view
				.findViewById(R.id.dialog_generic_htv_title);
		TextView info = (TextView) view.findViewById(R.id.dialog_confirm_info);
		myDialog.getWindow().setContentView(view);

		// A type other than 1, 2 or 3 leaves the title and text from the layout and a confirm
		// button that only closes the dialog.
		if (type == 1) {
			title.setText("请先登陆");
			info.setText("登陆后功能更精彩");
		} else if (type == 2) {
			title.setText("金币不足");
			info.setText("是否购买金币？");
		} else if (type == 3) {
			title.setText("未填写招生名片");
			info.setText("请编辑招生名片");
		}

		// The first button only dismisses. The second dismisses and then routes by the type
		// captured when the dialog was built.
		myDialog.getWindow()
				.findViewById(R.id.dialog_generic_btn_button1)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});

		myDialog.getWindow()
				.findViewById(R.id.dialog_generic_btn_button2)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						myDialog.dismiss();
						if (type == 1) {
							// currentFragment is set before MainActivity starts, and the login
							// route depends on that order.
							appContext.currentFragment = 3;
							Intent intent = new Intent(activity,
									MainActivity.class);
							startActivity(intent);
						} else if (type == 2) {
							Intent intent = new Intent(activity,
									EarnCoinsActivity.class);
							startActivity(intent);
						} else if (type == 3) {
							Intent coachintent = new Intent(activity,
									CoachCardCompileActivity.class);
							startActivity(coachintent);
						}
					}
				});
	}

	/**
	 * 获取验证码
	 * 
	 * @param mobile
	 */
	private void getVercode(String mobile) {
		// The phone number and the fixed argument "2" are passed as given to the SMS request.
		SmsAsyncTask task = new SmsAsyncTask(appContext, mobile, "2");
		task.setOnStatusChangeListener(new SmsAsyncTask.onStatusChangeListener() {

			@Override
			public void onProgress(String message) {
			}

			@Override
			public void onError(String errorMessage) {
				// Failure stops the countdown, clears the flag and restores the label so the user
				// can retry right away. The null check covers the case where no bind dialog has
				// been shown yet.
				time.cancel();
				isCounting = false;
				if (tv_getvercode != null) {
					tv_getvercode.setText("获取验证码");
				}
				ToastHelper.ToastMessage(appContext, errorMessage);
			}

			@Override
			public void onSuccessful(String vercode) {
				// Only a successful reply stores a code. A failed later request leaves any earlier
				// code in place.
				vercode_str = vercode;
			}
		});
		task.submit();
	}
}
