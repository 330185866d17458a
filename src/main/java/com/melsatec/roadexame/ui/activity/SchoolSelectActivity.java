/*
 * Lists the driving schools of the city passed in and returns the one tapped. A background task
 * fetches them for the logged-in coach and the city code. The success callback appends to schools
 * and names together, so a row position in the list view is also the index of its school. The
 * ArrayAdapter shows names and is refreshed once the load completes.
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
import com.melsatec.roadexame.asynctask.http.SchoolGetAsyncTask;
import com.melsatec.roadexame.bean.City;
import com.melsatec.roadexame.bean.SchoolBean;
import com.melsatec.roadexame.bean.SchoolList;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Driving-school picker for the city in the "City" extra; returns the chosen school as the
 * Serializable "SchoolBean" with RESULT_OK.
 */
public class SchoolSelectActivity extends BaseActivity {
	/**
	 * Parallel to names: the same index refers to the same school.
	 */
	private final List<SchoolBean> schools = new ArrayList<SchoolBean>();
	private final List<String> names = new ArrayList<String>();
	/**
	 * Wraps names directly, so appending to names and calling notifyDataSetChanged updates the
	 * list.
	 */
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_list);
		// The caller must pass a City; without one, getSerializableExtra yields null and the next
		// line throws.
		City city = (City) getIntent().getSerializableExtra("City");
		((TextView) findViewById(R.id.main_head_title)).setText(city.getName() + " 驾校");
		findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView list = (ListView) findViewById(R.id.pick_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// position indexes schools directly because both lists are appended in the same
				// order.
				data.putExtra("SchoolBean", schools.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		SchoolGetAsyncTask task = new SchoolGetAsyncTask(appContext,
				Integer.parseInt(ConfigDao.get("USER_ID", "0")), city.getCitycode());
		task.setOnStatusChangeListener(new SchoolGetAsyncTask.onStatusChangeListener() {
			@Override
			public void onProgress(String message) {
				showLoadingDialog(message);
			}

			@Override
			public void onError(String errorMessage) {
				dismissLoadingDialog();
				ToastHelper.ToastMessage(appContext, errorMessage);
			}

			@Override
			public void onSuccessful(SchoolList schoolList) {
				dismissLoadingDialog();
				// Appends rather than replaces. The task runs once per onCreate, so the lists
				// start empty.
				for (SchoolBean school : schoolList.getList()) {
					schools.add(school);
					names.add(school.getName());
				}
				adapter.notifyDataSetChanged();
			}
		});
		task.submit();
	}
}
