/*
 * Route-selection screen for automatic announcements. On creation it loads every saved line from
 * RoadMapDao and shows either a selectable list through RoadmapSelectListAdapter or a no-route
 * hint, and it speaks a prompt through XunfeiTts. Tapping a line reads the "SELECT_UI" config
 * value to pick one of eight Kemu3 auto activities, passes it the line's id and uid, and closes
 * this screen. onResume checks again for lines and speaks a warning if there are none. The
 * recoveryListener callbacks call reloadRoadmap, which can switch the screen either way. The
 * resolve_method text works as a switch: its current wording decides what tapping it does.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.RoadmapSelectListAdapter;
import com.melsatec.roadexame.bean.Line;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.RoadMapDao;
import com.melsatec.roadexame.tts.XunfeiTts;
import com.melsatec.roadexame.util.Recovery;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 简介：自动播报路线选择引导页
 */
public class ActivityAutoplayGuard5 extends BaseActivity {
	/** 下一步 */
	private Button btn_next;
	/** 无数据解决方法 */
	private TextView resolve_method;
	/** 问题显示 */
	private TextView problem;
	/** 解决方法容器 */
	private LinearLayout resolve_method_layout;
	/** 路线选择列表 */
	private ListView road_list;
	/** 无路线显示页 */
	private ScrollView no_road;
	/** 选择路线列表适配器 */
	private RoadmapSelectListAdapter roadmapSelectListAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView runs, or every findViewById there returns null.
		setContentView(R.layout.activity_autoplay_guard_5);
		((LinearLayout) findViewById(R.id.setting_head_left_btn))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// initView must run first, because initAction attaches listeners to the views it assigns.
		initView();
		initAction();
		XunfeiTts.get(appContext).play("请选择自动播报路线");
	}
	private void initView() {
		btn_next = (Button) findViewById(R.id.btn_next);
		resolve_method = (TextView) findViewById(R.id.resolve_method);
		problem = (TextView) findViewById(R.id.problem);
		resolve_method_layout = (LinearLayout) findViewById(R.id.resolve_method_layout);
		road_list = (ListView) findViewById(R.id.road_list);
		no_road = (ScrollView) findViewById(R.id.no_road);
		ArrayList<Line> data = (ArrayList<Line>) RoadMapDao.get(appContext)
				.findAllLines();
		// A null result and an empty result are handled the same way. The adapter gets null, and
		// only the hint text changes, so no_road, road_list and btn_next keep whatever state the
		// layout gives them.
		if (data == null || data.size() == 0) {
			roadmapSelectListAdapter = new RoadmapSelectListAdapter(appContext, null);
			resolve_method.setText("本地没有任何路线，请录制路线或者到我的数据中恢复数据");
		}else{
			roadmapSelectListAdapter = new RoadmapSelectListAdapter(appContext, data);
			no_road.setVisibility(View.GONE);
			road_list.setVisibility(View.VISIBLE);
			btn_next.setText("下一步");
			btn_next.setEnabled(true);
			ViewUtils.startFlick(btn_next);
		}
		road_list.setAdapter(roadmapSelectListAdapter);	
	}
	
	/**
	 * 重新加载路线信息<br/>
	 * 恢复数据之后重新加载
	 */
	private void reloadRoadmap(){
		// Unlike initView, this sets both visibilities explicitly, so it can switch from list to
		// hint or back. It reuses the existing adapter through setData, so initView must already
		// have created it.
		ArrayList<Line> data = (ArrayList<Line>) RoadMapDao.get(appContext).findAllLines();
		if (data != null && data.size() > 0) {
			no_road.setVisibility(View.GONE);
			road_list.setVisibility(View.VISIBLE);
			roadmapSelectListAdapter.setData(data);
		}else{
			no_road.setVisibility(View.VISIBLE);
			road_list.setVisibility(View.GONE);
			problem.setText("未发现任何路线数据");
			// This wording contains the marker phrase that the resolve_method click handler looks
			// for, so after this call tapping the text opens RoadListActivity instead of reading
			// it aloud.
			resolve_method.setText("解决方法:未发现任何路线信息,您可以要朋友分享一条路线信息给您,分享成功后请重新引导进入此页面就可以了哟,当然您也可以点击这里创建一条属于自己的自动播报路线,很简单的,点击这里跟我来吧.");
			XunfeiTts.get(appContext).play("未发现任何路线数据,您可以点击解决方法创建一条属于自己的路线,过程非常简单.");
		}
	}

	private void initAction() {
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		resolve_method.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tv = (TextView) v;
				// The text set in initView lacks the marker phrase, so tapping it only replays it
				// through TTS. Only the reloadRoadmap wording leads to the route list.
				if (tv.getText().toString().contains("未发现任何路线信息")) {
					startActivity(RoadListActivity.class);
					finish();
				} 
				else {
					XunfeiTts.get(appContext).play(tv.getText().toString());
				}
			}
		});
		road_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The Line is read from the tag on the row's line_name view, not looked up by
				// position.
				TextView line_name = (TextView) view.findViewById(R.id.line_name);
				Line line = (Line) line_name.getTag();
				Intent intent = null;
				// "SELECT_UI" defaults to "1" when unset, and each value from "1" to "8" maps to
				// one activity. For example, "3" opens Kemu3AutoSanLianActivity.
				String selsct = ConfigDao.get("SELECT_UI", "1");
				if (selsct.equals("1")) {
					intent = new Intent(appContext, Kemu3AutoActivity.class);
				} else if (selsct.equals("2")) {
					intent = new Intent(appContext,
							Kemu3AutoDuolunActivity.class);
				}else if (selsct.equals("3")) {
					intent = new Intent(appContext,
							Kemu3AutoSanLianActivity.class);
				}else if (selsct.equals("4")) {
					intent = new Intent(appContext,
							Kemu3autoJingyingActivity.class);
				}else if (selsct.equals("5")) {
					intent = new Intent(appContext,
							Kemu3AutoAnHuiActivity.class);
				}else if (selsct.equals("6")) {
					intent = new Intent(appContext,
							Kemu3autoJiaCiJieActivity.class);
				}else if (selsct.equals("7")) {
					intent = new Intent(appContext,
							Kemu3autoBoAiActivity.class);
				}else if (selsct.equals("8")) {
					intent = new Intent(appContext,
							Kemu3AutoBeiZhouActivity.class);
				}
				// The target screen receives the line id as "roadmap" and its uid as "user_id".
				intent.putExtra("roadmap", line.get_id());
				intent.putExtra("user_id", line.getUid());
				startActivity(intent);
				finish();
			}
		});
	}
	private void loadView() {
		// Runs on every resume and only checks whether lines exist. It updates the problem text
		// and speaks, but leaves the list and hint visibility alone.
		List<Line> lines = RoadMapDao.get(appContext).findAllLines();
		if(lines == null || lines.size() == 0){
			problem.setText("未发现自动播报路线");
			XunfeiTts.get(appContext).play("未发现自动播报路线");	
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		loadView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * 恢复状态数据返回
	 */
	private Recovery.onStatusChangeListener recoveryListener = new Recovery.onStatusChangeListener() {
		@Override
		public void onSuccessful() {
			dismissLoadingDialog();
			UIHelper.ToastMessage(appContext, "路线获取成功", true);
			reloadRoadmap();
		}
		@Override
		public void onProgress(String message) {
			showLoadingDialog(message);
		}
		@Override
		public void onError(String error) {
			dismissLoadingDialog();
			UIHelper.ToastMessage(appContext, "路线获取错误," + error);
			reloadRoadmap();
		}
	};
}
