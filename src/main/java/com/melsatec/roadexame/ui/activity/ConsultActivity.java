/*
 * Shows the coach's list of consulted second-hand cars, loaded from the server with
 * ConsultGetAsyncTask for the user id read from ConfigDao. Rows live in lvData, which is handed to
 * the adapter; every callback changes that list in place and then notifies the adapter. Tapping a
 * row opens SecondCarDetailsActivity with that row's bean. The header's right button sends
 * FavoritesEmptyAsyncTask with type "1" and, on success, clears the list on screen.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.SecondCarAdapter;
import com.melsatec.roadexame.asynctask.http.ConsultGetAsyncTask;
import com.melsatec.roadexame.asynctask.http.FavoritesEmptyAsyncTask;
import com.melsatec.roadexame.bean.SecondCarBean;
import com.melsatec.roadexame.bean.SecondCarList;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConsultActivity extends BaseActivity {
	private int coach_id;
	protected static final int CONTEXTMENU_DELETEITEM = 0;

	private Context mContext;

	private SecondCarAdapter lvAdapter;

	private List<SecondCarBean> lvData = new ArrayList<SecondCarBean>();

	private ListView lv;

	private LinearLayout ll_no_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_favorites_car);
		// 获取用户id号
		ConfigDao.get();
		// A missing USER_ID falls back to "0", so the requests are sent with id 0 instead of
		// failing here.
		coach_id = Integer.parseInt(ConfigDao.get("USER_ID", "0"));
		mContext = this;

		// 初始化页面按钮
		LinearLayout head_back = (LinearLayout) findViewById(R.id.head_back);
		head_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConsultActivity.this.finish();
			}

		});
		TextView main_head_title = (TextView) findViewById(R.id.title);
		main_head_title.setText("我咨询过的");
		LinearLayout setting_head_right_btn = (LinearLayout) findViewById(R.id.setting_head_right_btn);
		// The right header button clears the whole consulted list on the server, not a single row.
		setting_head_right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 防止空对象异常
				if (lvData == null || lvData.size() == 0)
					return;

				// 清除收藏车辆按钮
				emptyFavoritesCar("1");
			}
		});
		// 初始化listview
		initListView();
		// 从服务器获取咨询过的车辆信息
		getConsultCar();
	}

	/**
	 * 初始化listview
	 */
	private void initListView() {
		// The adapter receives lvData itself, so later clear/addAll calls on lvData followed by
		// notifyDataSetChanged refresh the rows on screen.
		lvAdapter = new SecondCarAdapter(mContext, lvData, "Favorites");
		ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
		lv = (ListView) findViewById(R.id.android_list);
		lv.setAdapter(lvAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Trace.e("响应事件setOnItemClickListener");
				/**
				 * 跳转到详情
				 */
				Intent intent = new Intent(ConsultActivity.this,
						SecondCarDetailsActivity.class);

				Bundle bundle = new Bundle();
				// The clicked row's bean is cast to Serializable so the details screen can read it
				// back under the key "SecondCarBean".
				bundle.putSerializable("SecondCarBean", (Serializable) lvData.get(position));

				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});
	}

	/*
	 * 服务器获取数据
	 */
	public void getConsultCar() {

		// onCreate calls this once; the task reports its progress, error or result through the
		// listener below, which drives the loading dialog and the list.
		ConsultGetAsyncTask asyncTask = new ConsultGetAsyncTask(appContext,
				coach_id);

		asyncTask
				.setOnStatusChangeListener(new ConsultGetAsyncTask.onStatusChangeListener() {

					@Override
					public void onProgress(String action) {
						showLoadingDialog("正在加载,请稍后");
					}

					@Override
					public void onError(String message) {
						UIHelper.ToastMessage(appContext, message);
						dismissLoadingDialog();
						lvAdapter.notifyDataSetChanged();
						// On a failed load the "no data" panel replaces the list, so the user sees
						// an empty state rather than a blank screen.
						ll_no_data.setVisibility(View.VISIBLE);
						lv.setVisibility(View.GONE);
					}

					@Override
					public void onSuccessful(SecondCarList objList) {
						dismissLoadingDialog();
						if (objList.getList() == null
								|| objList.getList().size() == 0) {
							lvAdapter.notifyDataSetChanged();
							ll_no_data.setVisibility(View.VISIBLE);
							lv.setVisibility(View.GONE);
						} else {
							// On success the old rows are replaced, not appended, so the same list
							// is never shown twice.
							lvData.clear();
							lvData.addAll(objList.getList());
							lvAdapter.notifyDataSetChanged();
						}
					}
				});

		asyncTask.submit();

	}

	/*
	 * 清空收藏消息
	 */
	public void emptyFavoritesCar(String consul_type) {

		// consul_type is passed to the server as given; the header button passes "1".
		FavoritesEmptyAsyncTask asyncTask = new FavoritesEmptyAsyncTask(
				appContext, consul_type, coach_id);

		asyncTask
				.setOnStatusChangeListener(new FavoritesEmptyAsyncTask.onStatusChangeListener() {

					@Override
					public void onProgress(String action) {
						showLoadingDialog("正在清空,请稍后");
					}

					@Override
					public void onError(String message) {
						UIHelper.ToastMessage(appContext, message);
						dismissLoadingDialog();
					}

					@Override
					public void onSuccessful(int user_id) {
						// The list is cleared only after the server confirms; on error the rows
						// stay on screen and only a toast is shown.
						lvData.clear();
						dismissLoadingDialog();
						lvAdapter.updateListView(lvData);
						UIHelper.ToastMessage(appContext, "清空成功！");
					}
				});

		asyncTask.submit();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		Trace.e("onResume被调用 ");
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
