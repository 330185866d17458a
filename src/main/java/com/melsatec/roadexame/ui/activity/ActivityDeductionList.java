/*
 * Shows a user's deduction categories and their items for one kemu in a pinned-section list and
 * routes taps to the matching edit screen. onCreate reads the kemu and user_id extras, then
 * initView attaches MultiChannelDeductionListAdapter and the row click handler. onResume reloads
 * the adapter for the same kemu and user, so changes made on the edit screens appear on return.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.MultiChannelDeductionListAdapter;
import com.melsatec.roadexame.bean.KoufenClassifyBean;
import com.melsatec.roadexame.bean.KoufenItemBean;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.view.PinnedSectionListView;

public class ActivityDeductionList extends BaseActivity {

	private PinnedSectionListView listView;
	private MultiChannelDeductionListAdapter adapter;
	private LinearLayout btn_header_right;
	private LinearLayout btn_header_left;
	private int kemu;
	private int user_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deductionlist);
		// Reads the extra named "type", while the edit screens it opens receive the same value
		// under "kemu".
		kemu = getIntent().getIntExtra("type", Constants.KEMU_3);
		user_id = getIntent().getIntExtra("user_id",
				Integer.parseInt(ConfigDao.get().get("USER_ID", "0")));
		initView();
		initAction();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		btn_header_right = (LinearLayout) findViewById(R.id.btn_header_right);
		btn_header_left = (LinearLayout) findViewById(R.id.btn_header_left);
		listView = (PinnedSectionListView) findViewById(R.id.deducion_listView);
		adapter = new MultiChannelDeductionListAdapter(appContext);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				// 添加按钮隐藏的行是扣分项，否则是分类
				View v = view.findViewById(R.id.btn_add_deduction);
				// Each row's add button carries the row's bean as its tag, so the cast must match
				// the row kind or it throws ClassCastException.
				if (v.getVisibility() == View.GONE) {
					KoufenItemBean de = (KoufenItemBean) v.getTag();
					Intent intent = new Intent(appContext,
							ActivityDeductionEdit.class);
					intent.putExtra("kemu", kemu);
					// An item is opened with its own id and uid but no classify_id, so the edit
					// screen loads it rather than building a new one.
					intent.putExtra("item_id", de.getId());
					intent.putExtra("user_id", de.getUid());
					startActivity(intent);
				} else {
					KoufenClassifyBean deCate = (KoufenClassifyBean) v
							.getTag();

					Intent intent = new Intent(appContext,
							ActivityDeductionCagetoryEdit.class);
					intent.putExtra("kemu", kemu);
					// Passed as a string because the category screen reads it with getStringExtra.
					intent.putExtra("classify_id",
							String.valueOf(deCate.get_id()));
					intent.putExtra("user_id", deCate.getUid());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 初始化点击事件
	 */
	private void initAction() {
		btn_header_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 调转到增加扣分的分类页面
				Intent intent = new Intent(appContext,
						ActivityDeductionCagetoryEdit.class);
				// No classify_id is sent, so the category screen opens in create mode with its
				// delete button hidden.
				intent.putExtra("kemu", kemu);
				intent.putExtra("user_id", user_id);
				startActivity(intent);
			}
		});

		btn_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreate and again on every return from an edit screen, which is why the data
		// is loaded here and not in initView.
		adapter.notifyDataSetChanged(kemu, user_id);
	}
}
