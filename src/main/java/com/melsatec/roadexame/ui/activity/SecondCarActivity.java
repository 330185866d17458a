/*
 * Shows a paged, pull-to-refresh list of SecondCarBean items filtered by an area code, and lets a
 * logged-in user open an item, publish one, or first bind a mobile number through an SMS-code
 * dialog. getSecondCar starts an async fetch, and its callbacks pass the result to setHandle,
 * which toggles the empty and list panels and posts a Message from a worker thread to the Handler
 * built by getLvHandler. That handler merges rows through handleLvData and stores the list state
 * in the list view's tag (1 more, 2 loading, 3 full, 4 empty), which the scroll listener reads
 * before loading the next page. The isPull flag is set by the task's progress callback and cleared
 * by the handler; refresh, area change, resume and load-more all check it before starting a fetch.
 */
package com.melsatec.roadexame.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.SecondCarAdapter;
import com.melsatec.roadexame.asynctask.http.SecondCarGetAsyncTask;
import com.melsatec.roadexame.asynctask.http.SmsAsyncTask;
import com.melsatec.roadexame.asynctask.http.UpdateBindMobileAsyncTask;
import com.melsatec.roadexame.bean.SecondCarBean;
import com.melsatec.roadexame.bean.SecondCarList;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.view.GifView;
import com.melsatec.roadexame.view.PopMenu;
import com.melsatec.roadexame.widget.PullToRefreshCarListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @功能说明： 二手车列表界面
 */
public class SecondCarActivity extends BaseActivity {
	/**
	 * Read from the stored USER_ID setting with default "0" and sent with every list request.
	 */
	private int coach_id;
	private SecondCarAdapter lvAdapter;
	/**
	 * Built in onCreate only after init and initListView, because it captures the list view,
	 * adapter and footer views as final arguments.
	 */
	private Handler lvHandler;
	private Context mContext;

	private LinearLayout setting_city;
	private TextView tv_city;

	// 声明Footer的变量
	private View lv_footer;
	private TextView lv_foot_more;
	private GifView lv_foot_gif;
	private PullToRefreshCarListView lv;

	protected static final int CONTEXTMENU_DELETEITEM = 0;

	private final int PAGE_SIZE = 10;
	/**
	 * Backing rows for the list: the adapter is built from this same list object, and handleLvData
	 * changes it in place before the adapter is notified.
	 */
	private List<SecondCarBean> lvData = new ArrayList<SecondCarBean>();

	private EditText dialog_mobile, dialog_name, dialog_code;
	private TextView tv_getvercode, tv_compile;
	private TimeCount time;// 短信验证码倒计时
	private String vercode_str;// 验证码

	private LinearLayout ll_no_data;
	private LinearLayout ll_list;
	/**
	 * Set to 1 just before a bind request and sent as its string value.
	 */
	private int is_bind_mobile;
	/**
	 * Empty until a city is picked; sent as the area filter on every fetch.
	 */
	private String car_area_code = "";
	/**
	 * True between a fetch's progress callback and the handler finishing, so no second fetch
	 * starts meanwhile.
	 */
	private boolean isPull = false;
	/**
	 * One field shared by the bind and login dialogs; onDestroy dismisses whichever is still
	 * showing.
	 */
	private AlertDialog myDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_car);

		ConfigDao.get();
		// Integer.parseInt throws if the stored value is not numeric; when it is missing the
		// default gives 0.
		coach_id = Integer.parseInt(ConfigDao.get("USER_ID", "0"));
		mContext = this;

		LinearLayout headBack = (LinearLayout) findViewById(R.id.head_back);
		headBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets currentFragment to 2 before returning to MainActivity, the same as the
				// hardware back key in onKeyDown.
				appContext.currentFragment = 2;
				UIHelper.startActivity(SecondCarActivity.this,
						MainActivity.class);
				finish();
			}
		});

		// 我要发布
		tv_compile = (TextView) findViewById(R.id.tv_compile);
		tv_compile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (appContext.getLoginUser() != null) {
					// A user whose is_bind_mobile is 0 must bind a phone before reaching the
					// publish screen.
					if (appContext.getLoginUser().getIs_bind_mobile() == 0) {
						// 绑定手机号
						dialogBind();
					} else {
						Intent intent = new Intent(SecondCarActivity.this,
								SecondCarCompileActivity.class);
						startActivity(intent);
					}

				} else {
					dialogLogin();
				}
			}
		});

		// These two calls must run before getLvHandler, since the handler keeps the views and
		// adapter they create; swapping the order would hand it nulls.
		init();

		initListView();

		// Counts down 59 seconds in one-second ticks for the SMS-code button.
		time = new TimeCount(59 * 1000, 1000);

		lvHandler = this.getLvHandler(lv, lvAdapter, lv_foot_more, lv_foot_gif,
				PAGE_SIZE);

		// Action 2 marks a first-page load, which replaces rows rather than appending them.
		getSecondCar(1, lvHandler, 2);

	}

	private void init() {
		// 地区控件
		setting_city = (LinearLayout) this.findViewById(R.id.setting_city);
		ll_no_data = (LinearLayout) this.findViewById(R.id.ll_no_data);
		ll_list = (LinearLayout) this.findViewById(R.id.ll_list);
		tv_city = (TextView) this.findViewById(R.id.tv_city);

		setting_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SecondCarActivity.this,
						CitySelectActivity.class);
				intent.putExtra("Type", "SecondCar");
				// Request code 1 is matched in onActivityResult.
				startActivityForResult(intent, 1);
			}
		});

	}

	/**
	 * 接收活动结果 Activity与Activity 之间通信的桥梁
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 城市设置
		if (requestCode == 1 && resultCode == 2) {
			tv_city.setText(data.getStringExtra("cityName"));
			// A missing cityCode becomes "" so the next request still gets a non-null area code.
			car_area_code = (data.getStringExtra("cityCode") == null ? ""
					: data.getStringExtra("cityCode"));

			// 重新请求数据
			if (!isPull) {
				// Rows are cleared first so setHandle sees an empty list and can show the no-data
				// panel if the new area has no results.
				lvData.clear();
				getSecondCar(1, lvHandler, 2);
			}
		}
	}

	/**
	 * 
	 * 功能描述：初始化listview
	 */
	private void initListView() {

		lvAdapter = new SecondCarAdapter(mContext, lvData, "Second");

		lv_footer = getLayoutInflater().inflate(R.layout.listview_footer_car,
				null);
		lv_foot_more = (TextView) lv_footer
				.findViewById(R.id.listview_foot_more);
		lv_foot_gif = (GifView) lv_footer.findViewById(R.id.listview_foot_gif);

		lv = (PullToRefreshCarListView) findViewById(R.id.android_list);
		lv.addFooterView(lv_footer);
		lv.setAdapter(lvAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Trace.e("响应事件setOnItemClickListener");
				// Position 0 is the pull-to-refresh header, so a data row sits at position - 1;
				// header, footer and out-of-range taps are ignored.
				if (position == 0 || view == lv_footer
						|| position - 1 >= lvData.size())
					return;
				Intent intent = new Intent(SecondCarActivity.this,
						SecondCarDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("SecondCarBean",
						lvData.get(position - 1));
				intent.putExtras(bundle);
				intent.putExtra("Type", "SecondCar");
				startActivity(intent);
			}
		});
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Trace.e("响应事件setOnScrollListener");
				// Forwards the event so the pull-to-refresh view keeps tracking its own state.
				lv.onScrollStateChanged(view, scrollState);

				if (lvData.isEmpty())
					return;

				boolean scrollEnd = false;
				// getPositionForView can throw if the footer is detached; that case is treated as
				// not at the end.
				try {
					Trace.e("------"
							+ view.getPositionForView(lv_footer)
							+ "+++++"
							+ view.getLastVisiblePosition());
					if (view.getPositionForView(lv_footer) == view
							.getLastVisiblePosition()) {
						scrollEnd = true;
						Trace.e("已经滚动到了最后");
					}
				} catch (Exception e) {
					scrollEnd = false;
				}

				// The tag holds the state number set by the handler: 1 more, 2 loading, 3 full, 4
				// empty.
				int lvDataState = StringUtil.toInt(lv.getTag());
				// 1：还有更多数据
				if (scrollEnd && lvDataState == 1) {
					// 2：加载中
					lv.setTag(2);
					lv_foot_more.setText(R.string.load_ing);
					lv_foot_gif.setVisibility(View.VISIBLE);
					// 开始加载更多数据
					if (!isPull) {
						// lvData.size() / PAGE_SIZE is integer division, so Math.ceil leaves it
						// unchanged; with 20 rows this gives 2 + 1 = page 3.
						int pageIndex = (int) (Math.ceil(lvData.size()
								/ PAGE_SIZE) + 1.0);
						getSecondCar(pageIndex, lvHandler, 3);
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lv.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);

			}
		});
		lv.setOnRefreshListener(new PullToRefreshCarListView.OnRefreshListener() {

			public void onRefresh() {
				if (!isPull) {
					getSecondCar(1, lvHandler, 2);
				}
			}
		});

		/** 右侧更多按钮 */
		LinearLayout btn_operation = (LinearLayout) findViewById(R.id.setting_head_right_btn);
		btn_operation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopMenu popmenu = new PopMenu(SecondCarActivity.this,
						R.layout.pop_menu_secondcar);
				popmenu.setOnItemClickListener(new PopMenu.onItemClickListener() {
					@Override
					public void onClick(int resourceid) {
						if (appContext.getLoginUser() == null) {
							dialogLogin();
							return;
						}
						if (resourceid == R.id.btn_second_favorites) {
							Intent intent = new Intent(SecondCarActivity.this,
									FavoritesActivity.class);
							startActivity(intent);
						} else if (resourceid == R.id.btn_second_consult) {
							Intent intent = new Intent(SecondCarActivity.this,
									ConsultActivity.class);
							startActivity(intent);

						} else if (resourceid == R.id.btn_second_mycar) {
							Intent intent = new Intent(SecondCarActivity.this,
									MySecondCarActivity.class);
							startActivity(intent);

						}
					}
				});
				popmenu.showAsDropDown(btn_operation);
			}
		});

	}

	/**
	 * Returns a Handler that runs on the thread that created it (the UI thread, from onCreate), so
	 * worker-thread messages from setHandle are applied safely to the views here. msg.what carries
	 * the row count, or -1 for an error or empty result.
	 */
	private Handler getLvHandler(final PullToRefreshCarListView lv,
			final BaseAdapter adapter, final TextView more,
			final GifView gifView, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				Trace.e("初始化识配器:msg.what = " + msg.what);
				// 数据返回成功
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					Trace.e("数据获取完成");
					// listview数据处理
					if (msg.what < pageSize) {
						// 数据已加载完毕
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						// 还有数据未加载
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				}
				// 数据返回错误
				else if (msg.what == -1) {
					// system error
					Trace.e("出错了吧:" + msg.obj);
					// Undoes the loading state set by the scroll listener, so the next scroll to
					// the end can try again.
					if (StringUtil.toInt(lv.getTag()) == 2) {
						lv.setTag(1);
						more.setText(R.string.load_more);
					}
					adapter.notifyDataSetChanged();
				}
				// An empty adapter overrides the tag above with state 4, which also stops
				// load-more.
				if (adapter.getCount() == 0) {
					// listview数据处理
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				// Runs for every message, so the refresh header and loading gif are reset and
				// isPull is cleared even after an error.
				isPull = false;
				Trace.e("发现了新数据........");
				lv.onRefreshComplete();
				gifView.setVisibility(View.GONE);
				Trace.e("handler处理完毕.");

			}
		};
	}

	/**
	 * 
	 * 功能描述：后台逻辑处理，两种：1.下拉刷新，2.加载更多
	 */
	private void handleLvData(int what, Object obj, int objtype, int actiontype) {
		int newdata = 0;
		Trace.e("旧数据量为" + lvData.size());
		@SuppressWarnings("unchecked")
		ArrayList<SecondCarBean> plist = (ArrayList<SecondCarBean>) obj;
		if (lvData.size() > 0) {
			// 加载第一页时清空重新加载
			if (actiontype == 2)
				lvData.clear();
			for (SecondCarBean post1 : plist) {
				// 加载更多时，移除重复的旧数据
				if (actiontype != 2) {
					for (SecondCarBean post2 : lvData) {
						if (post1.getSecond_id() == post2.getSecond_id()) {
							Trace.e("发现重复数据" + post2.getSecond_id());
							// Removing inside the loop is safe only because break leaves the
							// iteration right away.
							lvData.remove(post2);
							break;
						}
					}
				}
				// 将新数据加载到原数据中去
				lvData.add(post1);
			}
		} else {
			// newdata is only logged, and only this branch sets it.
			newdata = what;
			lvData.addAll(plist);
		}

		Trace.e("新数据量为" + newdata);
		Trace.e("刷新后数据量为:" + lvData.size());
	}

	/**
	 * Starts one fetch of the given page with the current area code. Success and error both end in
	 * setHandle with the same action, so the handler always runs and clears isPull.
	 */
	public void getSecondCar(int pageIndex, final Handler handler,
			final int action) {

		SecondCarGetAsyncTask task = new SecondCarGetAsyncTask(appContext,
				coach_id, pageIndex, PAGE_SIZE, car_area_code);
		task.setOnStatusChangeListener(new SecondCarGetAsyncTask.onStatusChangeListener() {

			@Override
			public void onProgress(String message) {
				isPull = true;
			}

			@Override
			public void onError(String errorMessage) {
				UIHelper.ToastMessage(appContext, errorMessage);
				setHandle(null, handler, action);
			}

			@Override
			public void onSuccessful(SecondCarList objList) {
				// A null or empty page is passed on as null, so setHandle posts what = -1.
				if (objList.getList() == null || objList.getList().size() == 0) {
					setHandle(null, handler, action);
				} else {
					setHandle(objList.getList(), handler, action);
				}
			}
		});
		task.submit();

	}

	/**
	 * Updates the panels right away on the calling thread, then posts the result to the handler.
	 * The no-data panel appears only when a first-page load returns nothing and lvData is already
	 * empty, so a failed refresh keeps showing existing rows.
	 */
	public void setHandle(final List<SecondCarBean> list, final Handler handler,
			final int action) {

		if (list == null || list.size() == 0) {
			if (action == 2 && lvData.isEmpty()) {
				ll_no_data.setVisibility(View.VISIBLE);
				tv_compile.setVisibility(View.GONE);
				ll_list.setVisibility(View.GONE);
			} else {
				ll_no_data.setVisibility(View.GONE);
				tv_compile.setVisibility(View.VISIBLE);
				ll_list.setVisibility(View.VISIBLE);
			}
		} else {
			ll_no_data.setVisibility(View.GONE);
			tv_compile.setVisibility(View.VISIBLE);
			ll_list.setVisibility(View.VISIBLE);
		}

		new Thread() {
			public void run() {
				Message msg = new Message();
				// On an empty result arg1 is left at 0, but what = -1 keeps the handler from
				// calling handleLvData.
				if (list == null || list.size() == 0) {
					msg.what = -1;
					msg.obj = "未发现数据";
				} else {
					msg.what = list.size();
					msg.obj = list;
					// arg1 becomes actiontype and arg2 becomes objtype in handleLvData.
					msg.arg1 = action;// 告知handler当前action
					msg.arg2 = 1;
				}

				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the countdown stops its ticks from touching dialog views after the activity
		// is gone.
		if (time != null) {
			time.cancel();
		}
		// A dialog still showing at destroy would leak its window, so it is dismissed first.
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
		}
		super.onDestroy();
	}

	// 回到界面时重新查询列表数据
	@Override
	protected void onResume() {
		Trace.e("onResume被调用 ");
		super.onResume();
		// Refreshes only when rows already exist. On first start lvData is still empty here
		// because onCreate's fetch is async, so the same page is not requested twice.
		if (!lvData.isEmpty() && !isPull) {
			getSecondCar(1, lvHandler, 2);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Trace.e("->用户在主界面点击返回键...");
		// Back always returns to MainActivity with fragment 2 instead of just closing, and
		// consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			appContext.currentFragment = 2;
			UIHelper.startActivity(this, MainActivity.class);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 短信倒计时 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			tv_getvercode.setText("获取验证码");
			tv_getvercode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// millisUntilFinished / 1000 is integer division, so 58,400 ms shows 58.
			tv_getvercode.setText("剩余" + millisUntilFinished / 1000 + "秒");
		}
	}

	/** 手机绑定Dialog */
	public void dialogBind() {
		myDialog = new AlertDialog.Builder(SecondCarActivity.this).create();
		// An EditText view set before show() makes AlertDialog allow the soft keyboard, which the
		// inputs added later through setContentView need.
		myDialog.setView(new EditText(SecondCarActivity.this));
		myDialog.show();
		View view = LayoutInflater.from(SecondCarActivity.this).inflate(
				R.layout.dialog_bind_mobile, null);
		dialog_mobile = (EditText) view.findViewById(R.id.dialog_input_mobile);
		dialog_name = (EditText) view.findViewById(R.id.dialog_input_name);
		dialog_code = (EditText) view.findViewById(R.id.dialog_input_key);
		tv_getvercode = (TextView) view.findViewById(R.id.tv_getvercode);
		// The custom layout replaces the whole window content after show(), so its buttons are
		// found through the window.
		myDialog.getWindow().setContentView(view);

		// 获取验证码
		tv_getvercode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = dialog_mobile.getText().toString();
				if (!StringUtil.isEmpty(mobile) && StringUtil.isMobileNO(mobile)) {
					// The button is disabled and the countdown starts before the request, and
					// getVercode's error callback undoes both.
					tv_getvercode.setEnabled(false);
					time.start();
					// 获取验证码
					getVercode(mobile);
				} else {
					ToastHelper.ToastMessage(appContext, "手机号格式错误，请重新输入");
					dialog_mobile.setText("");
				}
			}
		});

		// 确定
		myDialog.getWindow().findViewById(R.id.dialog_bind_no)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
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
						// vercode_str is filled only by a successful SMS request, so this catches
						// a confirm tap made before any code arrived.
						if (StringUtil.isEmpty(vercode_str)) {
							ToastHelper.ToastMessage(appContext,
									"获取验证码失败，请重新获取！");
							return;
						}
						// The typed code is checked against the code returned by the SMS task,
						// exactly and case-sensitively.
						if (!vercode_str.equals(vercode)) {
							ToastHelper.ToastMessage(appContext, "验证码错误！");
							return;
						}
						myDialog.dismiss();
						is_bind_mobile = 1;
						// 绑定
						setBindMobile(mobile, name);
					}
				});

		// 关闭
		myDialog.getWindow().findViewById(R.id.dialog_bind_off)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
	}

	/** 获取验证码 */
	private void getVercode(String mobile) {

		// "2" is passed unchanged to SmsAsyncTask as its type argument.
		SmsAsyncTask task = new SmsAsyncTask(appContext, mobile, "2");
		task.setOnStatusChangeListener(new SmsAsyncTask.onStatusChangeListener() {

			@Override
			public void onProgress(String message) {
			}

			@Override
			public void onError(String errorMessage) {
				time.cancel();
				tv_getvercode.setText("获取验证码");
				tv_getvercode.setEnabled(true);
				UIHelper.ToastMessage(appContext, errorMessage);
			}

			@Override
			public void onSuccessful(String vercode) {
				// Saved for the confirm button's comparison; a later request overwrites it.
				vercode_str = vercode;
			}
		});
		task.submit();

	}

	private void setBindMobile(String mobile, String realname) {
		// Sends is_bind_mobile as text, which the confirm handler has just set to 1.
		UpdateBindMobileAsyncTask task = new UpdateBindMobileAsyncTask(
				appContext, mobile, String.valueOf(is_bind_mobile), realname);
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
				// The returned user is saved, so later taps on publish read the updated bind flag
				// from getLoginUser.
				appContext.saveUserInfo(userInfo, false);

			}
		});
		task.submit();
	}

	/** 登录的dialog */
	public void dialogLogin() {
		myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm,
				null);
		TextView title = (TextView) view
				.findViewById(R.id.dialog_generic_htv_title);
		TextView info = (TextView) view.findViewById(R.id.dialog_confirm_info);
		myDialog.getWindow().setContentView(view);
		title.setText("请先登陆");
		info.setText("登陆后功能更精彩");
		// 取消
		myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button1)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();

					}
				});
		// 确定
		myDialog.getWindow().findViewById(R.id.dialog_generic_btn_button2)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						// Confirm opens MainActivity with fragment 3 and leaves this activity on
						// the back stack.
						appContext.currentFragment = 3;
						Intent intent = new Intent(SecondCarActivity.this,
								MainActivity.class);
						startActivity(intent);

					}
				});
	}

}
