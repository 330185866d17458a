/*
 * Lists the saved judgment rules of one type for one user and lets the user add, open or delete
 * them. The type, reason text and user id arrive as intent extras; initData fills `lines` from
 * JudgDao by type and user, and the adapter shows that same list in the SlideCutListView. Tapping
 * a row or the add button opens AutojudgeDetailActivity, and onResume reloads the list when that
 * screen returns. There are two delete paths: the context menu deletes at once, while a handler
 * message from the adapter first asks for confirmation.
 */
package com.melsatec.roadexame.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.MultiSelectListAdapter;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.JudgDao;
import com.melsatec.roadexame.judgment.BaseJudgment;
import com.melsatec.roadexame.view.SlideCutListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AutoJudgListActivity extends BaseActivity{
	JudgDao judgDao;
	private SlideCutListView lvCommand;
	MultiSelectListAdapter adapter;
	List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private int type;
	private String reason;
	private TextView title;
	private LinearLayout add,back;
	/**
	 * The adapter holds this exact list, so it is cleared and refilled in place rather than
	 * replaced; a new list object would leave the adapter showing stale rows.
	 */
	private List<BaseJudgment> lines = new ArrayList<BaseJudgment>();
	private int index = 0;
	private int user_id;
	/**
	 * Passed to the adapter so it can ask for a delete; a message with what == 1 must carry the
	 * row position as an Integer in obj, or the cast fails.
	 */
	public Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int position = (Integer) msg.obj;
				showDelDialog(position);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_judg_list);
		judgDao =JudgDao.getInstance(appContext);
		// A missing "type" extra falls back to DEDU_MAX_SPPED, and a missing "user_id" falls back
		// to 0.
		type = getIntent().getIntExtra("type", Constants.DEDU_MAX_SPPED);
		reason = getIntent().getStringExtra("reason") ;
		user_id = getIntent().getIntExtra("user_id", 0) ;
		// type and user_id must be read first because initData queries by both.
		initData(user_id);
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onCreate has already run initView, so adapter is set here; the reload also picks up rows
		// added or edited on the detail screen, which means the first resume loads the data a
		// second time.
		initData(user_id);
		adapter.notifyDataSetChanged();
	}
	private void initView() {
		title=(TextView) findViewById(R.id.main_head_title);
		add=(LinearLayout) findViewById(R.id.setting_head_right_btn);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goDetail(-1);
			}
		});
		back=(LinearLayout) findViewById(R.id.setting_head_left_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		adapter = new MultiSelectListAdapter<BaseJudgment>(appContext,lines,handle);

		lvCommand = (SlideCutListView) findViewById(R.id.auto_judg_list);
		lvCommand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				goDetail(position);
			}
		});
		lvCommand.setOnCreateContextMenuListener(new AdapterView.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu conMenu, View view,
                                            ContextMenu.ContextMenuInfo info) {
				conMenu.setHeaderTitle("菜单项");
				conMenu.add(0, 1, 0, "删除");
			}
		});
		lvCommand.initSlideMode(2);
		lvCommand.setAdapter(adapter);
		// A type not matched below leaves the layout's default title text.
		switch (type) {
			case Constants.DEDU_MAX_SPPED:
				title.setText("超过规定速度评判设置");
				break;
			case Constants.DEDU_MIN_SPPED:
				title.setText("最低评判设置");
				break;
			case Constants.DEDU_MAX_RPM:
				title.setText("发动机转速过高设置");
				break;
			case Constants.DEDU_MIN_RPM:
				title.setText("发动机熄火设置");
				break;
			case Constants.DEDU_SUB_SPPED:
				title.setText("无减速动作(踩刹车)评判设置");
				break;
			case Constants.KEEP_ORATATION:
				title.setText("方向偏移评判设置");
				break;
			case Constants.CHANGCE_ORATATION:
				title.setText("变更车道/掉头评判设置");
				break;
		}
	}
	private void initData(int uid) {
		lines.clear();
		lines.addAll(judgDao.findAllJude(type,uid));
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item id 1 is the single entry added in onCreateContextMenu; this path deletes at once,
		// without the confirmation dialog.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
			case 1:
				deleteItem( menuInfo.position);
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}
	private void showDelDialog(final int index) {
		new AlertDialog.Builder(this).setTitle("警告")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.sure_delete_judg)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
								int which) {
								deleteItem(index);
							}
						}).setNegativeButton("取消", null).show();
	}
	/**
	 * After deleting, the list is reloaded with the row's own uid rather than the user_id field,
	 * and the adapter is then told to redraw.
	 */
	private void deleteItem(int index) {
		BaseJudgment bean = lines.get(index);
		judgDao.deleteJude(bean.getId(),bean.getUid());
		initData(bean.getUid());
		adapter.notifyDataSetChanged();
	}
	/**
	 * An index of -1 means a new rule, so no "id" extra is sent; otherwise the row's id is added
	 * and its uid replaces the user_id extra set just above.
	 */
	private void goDetail(int index) {
		Intent local = new Intent(this, AutojudgeDetailActivity.class);
		local.putExtra("type", type) ;
		local.putExtra("reason", reason) ;
		local.putExtra("user_id", user_id) ;
		if (-1==index) {
			startActivity(local);
			return ;
		}
		BaseJudgment bean = lines.get(index);
		local.putExtra("id",bean.getId()) ;
		local.putExtra("user_id", bean.getUid()) ;
		startActivity(local);
	}
}
