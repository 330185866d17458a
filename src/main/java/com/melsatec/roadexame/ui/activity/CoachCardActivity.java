/*
 * Shows the coach-card hub screen. On creation it binds three clickable rows and two counters,
 * then submits two background requests keyed by the stored USER_ID. The card request keeps the
 * first returned card in coachCardBean, and the share row checks that field before opening the
 * card view. The stat request fills the view and consultation counters from the first stat entry.
 * Until the card request succeeds, the share row acts as if no card exists.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.CoachCardGetAsyncTask;
import com.melsatec.roadexame.asynctask.http.StatGetAsyncTask;
import com.melsatec.roadexame.bean.CoachCardBean;
import com.melsatec.roadexame.bean.CoachCardInfoList;
import com.melsatec.roadexame.bean.StatList;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.ToastHelper;
import com.melsatec.roadexame.util.UIHelper;

public class CoachCardActivity extends BaseActivity {

	private Context mContext;

	private LinearLayout ll_card_compile;
	private LinearLayout setting_head_left_btn;
	private LinearLayout lyt_view_share;

	private TextView tv_view_count;
	private TextView tv_consultation_count;
	/**
	 * Null until the card request returns a non-empty list. After that it holds index 0 of that
	 * list, and it is the only thing the share row checks.
	 */
	private CoachCardBean coachCardBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because Android rejects window
		// features requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = CoachCardActivity.this;
		setContentView(R.layout.activity_coachcard);

		// init runs before either request is submitted, so the TextViews that the stat callback
		// writes into are already bound when it fires.
		init();
		getCoachInfoBean();
		initStatView();
	}

	private void init() {
		ll_card_compile = (LinearLayout) this
				.findViewById(R.id.ll_card_compile);
		setting_head_left_btn = (LinearLayout) this
				.findViewById(R.id.setting_head_left_btn);
		lyt_view_share = (LinearLayout) this.findViewById(R.id.lyt_view_share);
		tv_view_count = (TextView) this.findViewById(R.id.tv_view_count);
		tv_consultation_count = (TextView) this
				.findViewById(R.id.tv_consultation_count);

		ll_card_compile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UIHelper.startActivity(CoachCardActivity.this,
						CoachCardCompileActivity.class);
			}
		});
		setting_head_left_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CoachCardActivity.this.finish();
			}
		});
		lyt_view_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Before the card has loaded, a toast message is shown instead of opening the card
				// view.
				if (coachCardBean != null) {
					UIHelper.startActivity(CoachCardActivity.this,
							CoachCardViewActivity.class);
				} else {
					ToastHelper.ToastMessage(appContext, "请先进行名片编辑！");
				}
			}
		});
	}

	private void initStatView() {
		// Integer.parseInt throws NumberFormatException if the stored USER_ID is not a plain
		// integer.
		StatGetAsyncTask statGetAsyncTask = new StatGetAsyncTask(appContext,
				Integer.parseInt(ConfigDao.get("USER_ID", "0")),
				"", "1");
		statGetAsyncTask
				.setOnStatusChangeListener(new StatGetAsyncTask.onStatusChangeListener() {

					@Override
					public void onProgress(String message) {
						System.out.println("message" + message);
					}

					@Override
					public void onError(String errorMessage) {
						System.out.println("errorMessage" + errorMessage);
					}

					@Override
					public void onSuccessful(StatList objlist) {
						// An empty list leaves both counters showing their layout text. Only the
						// first entry is read: with two stats, the counts of index 0 are shown.
						if (objlist.getList().size() == 0) {
							return;
						}
						// Concatenating with "" makes the count a String before it is passed to
						// setText.
						tv_view_count.setText(""
								+ objlist.getList().get(0).getView_count());
						tv_consultation_count.setText(""
								+ objlist.getList().get(0)
										.getConsultation_count());
					}
				});
		statGetAsyncTask.submit();
	}

	private void getCoachInfoBean() {
		CoachCardGetAsyncTask coachCardGetAsyncTask = new CoachCardGetAsyncTask(
				appContext, Integer.parseInt(ConfigDao.get("USER_ID", "0")));
		coachCardGetAsyncTask
				.setOnStatusChangeListener(new CoachCardGetAsyncTask.onStatusChangeListener() {

					@Override
					public void onProgress(String message) {
						// The loading dialog opened here is closed in both onError and
						// onSuccessful, so either outcome dismisses it.
						showLoadingDialog(message);
						System.out.println("message" + message);
					}

					@Override
					public void onError(String errorMessage) {
						dismissLoadingDialog();
						System.out.println("errorMessage" + errorMessage);
					}

					@Override
					public void onSuccessful(CoachCardInfoList objList) {
						dismissLoadingDialog();
						// A null or empty list leaves coachCardBean unchanged, which is still null
						// on first load, so the share row keeps showing the toast.
						if (objList.getList() == null
								|| objList.getList().size() == 0) {
						} else {
							CoachCardBean tmpCoachCardBean = objList
									.getList().get(0);
							coachCardBean = tmpCoachCardBean;
						}
					}
				});
		coachCardGetAsyncTask.submit();
	}
}
