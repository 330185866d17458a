/*
 * Shows a four-page swipeable guide with a row of dot images that tracks the current page, and
 * reveals a start button on the last page. Tapping the button stores the running version name
 * under "cur_version" in the "is_first" preferences, opens MainActivity and closes this screen. A
 * separate chain moves local data in the background, logs in with the stored user id and password,
 * uploads a backup of all data, and then finishes. The dot array and currentIndex are shared
 * state: initDots builds them, and each page selection updates them.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.ViewPagerAdapter;
import com.melsatec.roadexame.asynctask.http.BackupAllDataAsyncTask;
import com.melsatec.roadexame.asynctask.http.LoginWithIdAsyncTask;
import com.melsatec.roadexame.bean.BackupBean;
import com.melsatec.roadexame.bean.Config;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.dao.BaseDao;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.UIHelper;

import java.util.ArrayList;

public class HelpActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	private ArrayList<Integer> views;

	// 底部小点图片
	private ImageView[] dots;
	private int currentIndex;
	private LinearLayout lv_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before initDots, because the number of dots comes from the views list
		// that initViews fills.
		setContentView(R.layout.help);

		// 初始化页面
		initViews();

		// 初始化底部小点
		initDots();
	}

	private void initViews() {
		// Each entry is a layout resource id for one guide page, in page order; the adapter
		// inflates them and initDots sizes the dot array from this list.
		views = new ArrayList<Integer>();
		views.add(R.layout.help_sub_1);
		views.add(R.layout.help_sub_2);
		views.add(R.layout.help_sub_3);
		views.add(R.layout.help_sub_4);
		vpAdapter = new ViewPagerAdapter(this, views);
		vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(this);
		lv_start = (LinearLayout) findViewById(R.id.lv_start);
		lv_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				SharedPreferences sp = getSharedPreferences("is_first", 0);
				if (sp != null) {
					SharedPreferences.Editor editor = sp.edit();
					String ver = getAppVersionName(HelpActivity.this).versionName;
					editor.putString("cur_version", ver);
					editor.commit();
					Intent mainIntent = new Intent(HelpActivity.this, MainActivity.class);
					// MainActivity gets the is_first_run extra only when the version name is
					// exactly "5.18"; for any other version it starts without the extra.
					if ("5.18".equals(ver)) {
						mainIntent.putExtra("is_first_run", "yes");
					}
					startActivity(mainIntent);
				}
				// finish() runs even when the preferences object is null, so in that case the
				// screen closes without opening MainActivity.
				finish();

			}
		});

	}

	/** * * 初始化底部导航小点 * * */
	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

		// There is one dot per page, and the ll container must have at least views.size()
		// ImageView children, which are taken by position.
		dots = new ImageView[views.size()];

		// 循环取得小点图片
		for (int i = 0; i < views.size(); i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);// 默认都设为灰色
		}

		currentIndex = 0;
		// Page 0 starts selected: a disabled dot is the selected one, and an enabled dot is
		// unselected.
		dots[currentIndex].setEnabled(false);// 设置为白色，即选中状态
	}

	/** * * 设置当前的引导页 * * */
	private void setCurrentDot(int position) {
		// Ignores out-of-range positions and reselection of the current page, so the selected dot
		// is never re-enabled by mistake; with four pages the valid positions are 0 to 3.
		if (position < 0 || position > views.size() - 1 || currentIndex == position) {
			return;
		}

		dots[position].setEnabled(false);
		// Disabling the new dot and re-enabling the old one keeps exactly one dot selected.
		dots[currentIndex].setEnabled(true);

		currentIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {

		// 设置底部小点选中状态
		setCurrentDot(position);

		// With four pages the start button is visible only at position 3; swiping back to an
		// earlier page hides it again.
		if (position == views.size() - 1) {

			lv_start.setVisibility(View.VISIBLE);
		} else {
			lv_start.setVisibility(View.GONE);
		}
	}

	/* 备份所有的数据 */
	private void backupAllData() {
		BackupBean bean = BackupBean.composeBean(appContext);
		String backString = StringUtil.getJsonStringFromObj(bean);
		BackupAllDataAsyncTask task = new BackupAllDataAsyncTask(appContext, backString);
		task.setOnStatusChangeListener(new BackupAllDataAsyncTask.onStatusChangeListener() {
			@Override
			public void onProgress(String message) {
				showLoadingDialog("正在备份数据，请稍候~");
				UIHelper.ToastMessage(appContext, "正在备份数据请不要进行其他操作", true);
			}

			@Override
			public void onError(String errorMessage) {
				dismissLoadingDialog();
				UIHelper.ToastMessage(appContext, errorMessage);
			}

			@Override
			public void onSuccessful(int user_coins) {
				dismissLoadingDialog();
				UIHelper.ToastMessage(appContext, "数据备份成功");
				// The activity closes only after a successful backup; on error it stays open after
				// the loading dialog is dismissed.
				finish();
			}
		});
		task.submit();
	}

	private void autoLogin() {

		int userId = StringUtil.toInt(ConfigDao.get().getConfigByKey("USER_ID").getValue1());
		Config pwd = ConfigDao.get().getConfigByKey("PWD");
		// Login is tried only with a non-zero stored user id and a non-empty stored password;
		// otherwise nothing runs, including the backup.
		if ((userId != 0) && !StringUtil.isEmpty(pwd.getValue1())) {
			LoginWithIdAsyncTask login = new LoginWithIdAsyncTask(appContext, userId, pwd.getValue1());
			login.setOnStatusChangeListener(new LoginWithIdAsyncTask.onStatusChangeListener() {
				@Override
				public void onProgress(String message) {

				}

				@Override
				public void onError(String errorMessage) {
					Log.e("TEST", errorMessage);

				}

				@Override
				public void onSuccessful(UserInfo userinfo) {
					appContext.saveUserInfo(userinfo, false);
					Log.d("INIT", "now backup ");
					// The backup starts only after login succeeds and the returned user info has
					// been saved.
					backupAllData();
				}
			});
			login.submit();
		}
	}

	private class DataMoveTask extends AsyncTask<String, Void, Integer> {
		public DataMoveTask() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			BaseDao bd = new BaseDao(appContext);
			bd.dataMove();
			return 1;
		}

		@Override
		protected void onCancelled() {

			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			// Runs on the main thread after dataMove has finished, so auto-login starts only once
			// the local data has been moved.
			autoLogin();
		}

		@Override
		protected void onPreExecute() {
			showLoadingDialog("数据初始化,请勿进行其他操作……");
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}
}
