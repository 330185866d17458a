/*
 * Shows a fixed list of city names and, on a tap, passes the name and the code at the same index
 * to select, which builds the result Intent and finishes. The stored config and the server update
 * happen only on the path that is not the second-car search.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.SetLocationAsyncTask;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.ToastHelper;

/**
 * City picker (Baidu city codes). With "Type" "SecondCar" it only returns the city (result 2,
 * "cityName", "cityCode") for the second-car search. Otherwise the city becomes the user's city:
 * it is saved as _CITYCODE/_CITY, sent to the server when logged in, and returned with RESULT_OK.
 */
public class CitySelectActivity extends BaseActivity {
	private static final String[] NAMES = {"北京", "上海", "天津", "重庆", "广州", "深圳", "杭州", "南京",
			"武汉", "成都", "西安", "长沙", "郑州", "合肥"};
	/**
	 * Parallel to NAMES by index, both with 14 entries; a city added to one array must be added to
	 * the other at the same position.
	 */
	private static final int[] CODES = {131, 289, 332, 132, 257, 340, 179, 315, 218, 75, 233, 158, 268, 127};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_list);
		((TextView) findViewById(R.id.main_head_title)).setText("选择城市");
		findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView list = (ListView) findViewById(R.id.pick_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, NAMES));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes both arrays, e.g. row 1 gives "上海" with 289.
				select(NAMES[position], CODES[position]);
			}
		});
	}

	private void select(final String name, int code) {
		Intent data = new Intent();
		data.putExtra("cityName", name);
		// The code is sent as a string extra even though it is an int everywhere else.
		data.putExtra("cityCode", String.valueOf(code));
		// Calling equals on the literal is null-safe, so an Intent without "Type" takes the normal
		// path.
		if ("SecondCar".equals(getIntent().getStringExtra("Type"))) {
			setResult(2, data);
			finish();
			return;
		}
		// Saved before and regardless of the server call, so the local city changes even if that
		// call later fails.
		ConfigDao.get().savePrivateConfig("_CITYCODE", String.valueOf(code));
		ConfigDao.get().savePrivateConfig("_CITY", name);
		if (appContext.getLoginUser() != null) {
			// The two trailing zeros are passed as given.
			SetLocationAsyncTask task = new SetLocationAsyncTask(appContext, code, name, 0, 0);
			task.setOnStatusChangeListener(new SetLocationAsyncTask.onStatusChangeListener() {
				@Override
				public void onProgress(String message) {
				}

				@Override
				public void onError(String errorMessage) {
					// A failure only shows a toast; the local config and the RESULT_OK reply stay
					// as they are.
					ToastHelper.ToastMessage(appContext, errorMessage);
				}

				@Override
				public void onSuccessful(int citycode) {
					// Updates the logged-in user only after the server accepts; name is final so
					// this callback can capture it.
					appContext.getLoginUser().setCitycode(citycode);
					appContext.getLoginUser().setCity(name);
				}
			});
			task.submit();
		}
		// Replies at once without waiting for the task, so the caller may see the result before
		// the user object is updated.
		setResult(RESULT_OK, data);
		finish();
	}
}
