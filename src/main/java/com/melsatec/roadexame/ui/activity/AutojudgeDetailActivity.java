/*
 * Lets the user create or edit one automatic judgment rule: a threshold value for the kind given
 * by the "type" extra, an optional time or distance window, a deduction item, and the commands
 * linked to the rule. onCreate reads the intent extras. initData then loads the subject-3 command
 * pool and any commands already linked. initView labels the form for the type and either fills it
 * from the stored judgment or builds a new one, and initAction and initButton wire the clicks.
 * save validates the form and writes it through JudgDao. Commands can be linked only once the rule
 * has a non-zero id, through updateRela, which also reloads selectedCmd.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.bean.KoufenItemBean;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ComandDao;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.JudgDao;
import com.melsatec.roadexame.judgment.BaseJudgment;
import com.melsatec.roadexame.judgment.DirectionJudgment;
import com.melsatec.roadexame.judgment.MaxRpmJudgment;
import com.melsatec.roadexame.judgment.MaxSpeedJudgment;
import com.melsatec.roadexame.judgment.MinRpmJudgment;
import com.melsatec.roadexame.judgment.MinSpeedJudgment;
import com.melsatec.roadexame.ui.dialog.DeductPopupWindow;
import com.melsatec.roadexame.ui.dialog.MultiSelectPopupWindow;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动评判详情设置Activity
 */
public class AutojudgeDetailActivity extends BaseActivity {
	protected int beginSec;
	protected int dureSec;
	protected int beginMeter;
	protected int dureMeter;
	private int value;
	private EditText edt_value;
	private EditText edt_beginSec;
	private EditText edt_dureSec;
	private EditText edt_beginMeter;
	private EditText edt_dureMeter;
	private EditText edt_koufen;
	private LinearLayout setting_head_right_btn;
	private DeductPopupWindow ductuctionPopWindow;
	LinearLayout ll_head_left_btn;
	private String koufenId;
	KoufenItemBean koufenItemBean;
	private int user_id;
	BaseJudgment judgment;
	private int id;
	private TextView tv_type;
	private int type = 3;
	private List<CommandBean> allCmd;
	private List<CommandBean> selectedCmd;
	private JudgDao judgDao;
	private String reason;
	private LinearLayout ll_add_cmd;
	private TextView tv_unit;
	private float upx;
	private float x;
	private TextView tv_tilte;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_judg_detail);
		// The extras are read before initData and initView because both rely on id, user_id and
		// type; an id of 0 means a new judgment.
		id = getIntent().getIntExtra("id", 0);
		ConfigDao.get();
		// Without a "user_id" extra the stored USER_ID setting is used, which itself falls back to
		// "0".
		user_id = getIntent().getIntExtra("user_id", Integer.parseInt(ConfigDao.get("USER_ID","0")));
		judgDao = JudgDao.getInstance(this);
		type = getIntent().getIntExtra("type", Constants.DEDU_MAX_SPPED);
		reason = getIntent().getStringExtra("reason");
		// This bean is replaced by the stored judgment's own bean in initView when editing, so it
		// only matters for a new judgment.
		koufenItemBean = new KoufenItemBean();
		koufenItemBean.setUid(user_id);
		initData();
		initView();
		initAction();
		initButton();
	}

	/**
	 * allCmd is the full pool offered in the command popup. selectedCmd is the list that popup's
	 * listeners change in place; it starts empty for an unsaved judgment.
	 */
	private void initData() {
		allCmd = ComandDao.getInstance(appContext).findAllCmd(
				Constants.KEMU_3, user_id);
		if (id != 0) {
			selectedCmd = ComandDao.getInstance(appContext).getCmdByJudeId(id,
					user_id);
		} else {
			selectedCmd = new ArrayList<CommandBean>();
		}
	}

	private void initView() {
		setting_head_right_btn = (LinearLayout) findViewById(R.id.setting_head_right_btn);
		edt_value = (EditText) findViewById(R.id.edt_value);
		edt_beginSec = (EditText) findViewById(R.id.edt_begin_sec);
		edt_dureSec = (EditText) findViewById(R.id.edt_dure_sec);
		edt_beginMeter = (EditText) findViewById(R.id.edt_begin_meter);
		edt_dureMeter = (EditText) findViewById(R.id.edt_dure_meter);
		edt_koufen = (EditText) findViewById(R.id.edt_koufen);
		ll_head_left_btn = (LinearLayout) findViewById(R.id.ll_head_left_btn);
		tv_type = (TextView) findViewById(R.id.tx_type);
		tv_unit = (TextView) findViewById(R.id.tv_unit);
		tv_tilte = (TextView) findViewById(R.id.setting_head_title);
		// Only labels and row visibility change here; DEDU_MAX_SPPED keeps the layout's own title.
		// The two RPM types hide the time and distance rows, which is why save skips its all-zero
		// check for them.
		switch (type) {
		case Constants.DEDU_MAX_SPPED:
			tv_type.setText("行驶速度超过");
			tv_unit.setText("公里/小时");
			break;
		case Constants.DEDU_MIN_SPPED:
			tv_tilte.setText("最低速度评判");
			tv_type.setText("最低速度小于");
			tv_unit.setText("公里/小时");
			break;
		case Constants.DEDU_MAX_RPM:
			tv_tilte.setText("发动机转速评判");
			tv_type.setText("发动机转速大于");
			tv_unit.setText("rpm");
			findViewById(R.id.ll_time_title).setVisibility(View.GONE);
			findViewById(R.id.ll_time).setVisibility(View.GONE);
			findViewById(R.id.ll_meter).setVisibility(View.GONE);
			findViewById(R.id.ll_meter_title).setVisibility(View.GONE);
			break;
		case Constants.DEDU_MIN_RPM:
			tv_tilte.setText("发动机转速过低");
			tv_type.setText("发动机转速低于");
			tv_unit.setText("rpm");
			findViewById(R.id.ll_time_title).setVisibility(View.GONE);
			findViewById(R.id.ll_time).setVisibility(View.GONE);
			findViewById(R.id.ll_meter).setVisibility(View.GONE);
			findViewById(R.id.ll_meter_title).setVisibility(View.GONE);
			break;
		case Constants.DEDU_SUB_SPPED:
			tv_tilte.setText("无减速动作(踩刹车)评判");
			tv_type.setText("未踩刹车且速度大于");
			tv_unit.setText("公里/小时");
			break;
		case Constants.KEEP_ORATATION:
			tv_tilte.setText("方向评判");
			tv_type.setText("方向偏移角度大于");
			tv_unit.setText("度");
			break;
		case Constants.CHANGCE_ORATATION:
			tv_tilte.setText("变更车道/掉头评判");
			tv_type.setText("方向偏移角度小于");
			tv_unit.setText("度");
			break;
		}
		// Editing fills every field and sets koufenId, so save's deduction check passes without
		// picking the item again. If findById returns null, the fields stay empty.
		if (id != 0) {
			judgment = judgDao.findById(id, user_id);
			if (judgment != null) {
				edt_beginSec.setText(String.valueOf(judgment.getBegin_time()));
				edt_beginMeter.setText(String.valueOf(judgment.getBegin_meter()));
				edt_dureSec.setText(String.valueOf(judgment.getDure_time()));
				edt_dureMeter.setText(String.valueOf(judgment.getDure_meter()));
				edt_value.setText(String.valueOf(judgment.getValue()));
				edt_koufen.setText(judgment.getKoufenItemBean().getContent());
				koufenItemBean = judgment.getKoufenItemBean();
				koufenId = koufenItemBean.getId();
			}
		} else {
			// The judgment class depends on type. 2 uses MinSpeedJudgment, 3 MaxRpmJudgment, 4
			// MinRpmJudgment and 6 DirectionJudgment; 1 and any other type use MaxSpeedJudgment.
			switch (type) {
			case Constants.DEDU_MAX_SPPED:
				judgment = new MaxSpeedJudgment(appContext);
				break;
			case Constants.DEDU_MIN_SPPED:
				judgment = new MinSpeedJudgment(appContext);
				break;
			case Constants.DEDU_MAX_RPM:
				judgment = new MaxRpmJudgment(appContext);
				break;
			case Constants.DEDU_MIN_RPM:
				judgment = new MinRpmJudgment(appContext);
				break;
			case Constants.KEEP_ORATATION:
				judgment = new DirectionJudgment(appContext);
				break;
			default:
				judgment = new MaxSpeedJudgment(appContext);
				break;
			}
		}
	}

	private void initAction() {
		ll_head_left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		edt_koufen.setOnClickListener(new View.OnClickListener() {// 扣分点

					@Override
					public void onClick(View v) {

						// A new popup is built on each tap. Picking an item writes its id into
						// koufenItemBean, which when editing is the judgment's own bean.
						ductuctionPopWindow = new DeductPopupWindow(
								appContext, v, user_id);
						ductuctionPopWindow
								.setOnStatusChangeListener(new DeductPopupWindow.onStatusChangeListener() {

									@Override
									public void onSelected(
											KoufenItemBean kouFenItem,
											View inputView) {
										edt_koufen.setText(kouFenItem
												.getContent());
										koufenId = kouFenItem.getId();
										koufenItemBean.setId(koufenId);
									}
								});
						ductuctionPopWindow.showViewTopCenter(AutojudgeDetailActivity.this);
					}
				});

		setting_head_right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});

	}

	/**
	 * The checks run in order and stop at the first failure with a toast: deduction picked, value
	 * entered, then the time and distance rules. Type, uid and deduction bean are set on the
	 * judgment before any check runs.
	 */
	private void save() {
		judgment.setType(type);
		judgment.setUid(user_id);
		judgment.setKoufenItemBean(koufenItemBean);
		// koufenId is set only by the deduction popup or by loading an existing judgment.
		if (StringUtil.isEmpty(koufenId)) {
			UIHelper.ToastMessage(appContext, "请选择一个扣分项目");
			return;
		}
		if (!StringUtil.isEmpty(edt_value.getText().toString())) {
			judgment.setValue(Integer.parseInt(edt_value.getText().toString()));
		} else {
			UIHelper.ToastMessage(appContext, "请输入有效值");
			return;
		}
		// An empty field counts as 0 for the checks below and is stored as 0 on the judgment.
		int dureSec = 0;
		int beginSec = 0;
		int dureMeter = 0;
		int beginMeter = 0;
		// Each non-empty field is parsed once for the setter and again for the local used in the
		// checks.
		if (!StringUtil.isEmpty(edt_dureMeter.getText().toString())) {
			judgment.setDure_meter(Integer.parseInt(edt_dureMeter.getText()
					.toString()));
			dureMeter = Integer.parseInt(edt_dureMeter.getText().toString());
		}
		if (!StringUtil.isEmpty(edt_beginMeter.getText().toString())) {
			judgment.setBegin_meter(Integer.parseInt(edt_beginMeter.getText()
					.toString()));
			beginMeter = Integer.parseInt(edt_beginMeter.getText().toString());
		}
		if (!StringUtil.isEmpty(edt_beginSec.getText().toString())) {
			judgment.setBegin_time(Integer.parseInt(edt_beginSec.getText()
					.toString()));
			beginSec = Integer.parseInt(edt_beginSec.getText().toString());
		}
		if (!StringUtil.isEmpty(edt_dureSec.getText().toString())) {
			judgment.setDure_time(Integer.parseInt(edt_dureSec.getText()
					.toString()));
			dureSec = Integer.parseInt(edt_dureSec.getText().toString());
		}

		// At least one of the four must be non-zero, except for types 3 and 4, which hide those
		// rows. For example, beginSec 5 with the rest empty passes.
		if (type != Constants.DEDU_MAX_RPM && type != Constants.DEDU_MIN_RPM && dureSec == 0 && beginSec == 0&&dureMeter==0&&beginMeter==0) {
			UIHelper.ToastMessage(appContext, "时间和距离不能同时为零！");
			return;
		}
		// Time and distance are exclusive. For example, beginSec 5 with dureMeter 100 is rejected,
		// while beginSec 5 with both meter fields empty passes.
		if ((dureSec > 0 || beginSec > 0) && (dureMeter > 0 || beginMeter > 0)) {
			UIHelper.ToastMessage(appContext, "时间和距离不能同时存在值！");
			return;
		}
		// All four values are set again so that a field emptied while editing overwrites the
		// stored value with 0. The conditional setters above skip empty fields.
		judgment.setBegin_time(beginSec);
		judgment.setDure_time(dureSec);
		judgment.setBegin_meter(beginMeter);
		judgment.setDure_meter(dureMeter);
		if (id != 0) {
			judgDao.update(judgment);
		} else {
			judgment.setReason(reason);
			// The new id is kept, so later saves on this screen update the same row and the
			// command button becomes usable.
			id = judgDao.insertCommand(judgment);
		}
		// Only the insert path can change id here, so a non-positive id returned by insertCommand
		// is reported as a failure.
		if (id > 0)
			UIHelper.ToastMessage(this, "保存成功!");
		else
			UIHelper.ToastMessage(this, "保存失败，请退出重试!");
	}

	// 控制按钮
	private void initButton() {
		ll_add_cmd = (LinearLayout) this.findViewById(R.id.ll_add_cmd);
		ll_add_cmd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Command links are keyed by the judgment id, so a new judgment has to be saved
				// first.
				if (id == 0) {
					UIHelper.ToastMessage(AutojudgeDetailActivity.this, "请先保存!");
					return;
				}
				JudgDao.getInstance(appContext).findAllJude(
						0,user_id);
				// The popup is given selectedCmd itself. The listeners below add and remove
				// entries in place, and the contains checks keep an entry from being added twice.
				MultiSelectPopupWindow<CommandBean> dialog = new MultiSelectPopupWindow<CommandBean>(
						appContext, allCmd, selectedCmd);
				dialog.displaySelectAllButton(true);
				dialog.setNoDataTips("未发现任何自动评判设置项目,点击这里开始设置吧.");
				dialog.setTitle("请选择评判项目");
				dialog.setOnStatusChangeListener(new MultiSelectPopupWindow.onStatusChangeListener() {
					@Override
					public void onSubmit(List<?> selectedKeysAsList) {
						// Submitting is the only step that writes the selection to the database.
						updateRela(selectedKeysAsList,user_id);
					}

					@Override
					public void onSelected(Object key) {
						if (!selectedCmd.contains(key)) {
							selectedCmd.add((CommandBean) key);
						}
					}

					@Override
					public void onUnSelected(Object key) {
						if (selectedCmd.contains(key)) {
							selectedCmd.remove((CommandBean) key);
						}
					}

					@Override
					public void onNoInfomationClick() {
						// Shown when the popup has no data, this opens AutojudgeActivity so the
						// user can set items up.
						startActivity(AutojudgeActivity.class);
					}

					@Override
					public void onDismiss() {
					}

					@Override
					public void onCancel() {

					}
				});
				dialog.show(AutojudgeDetailActivity.this);
			}
		});
	}

	/**
	 * A null list skips the write, but selectedCmd is still reloaded from the stored links. That
	 * reload replaces the list, so the next popup starts from what was actually saved.
	 */
	private void updateRela(List<?> cmd,int user_id) {
		List<CommandBean> result = (List<CommandBean>) cmd;
		if (result != null) {
			judgDao.updateCmdRela(result, id,user_id);
		}
		selectedCmd = ComandDao.getInstance(appContext).getCmdByJudeId(id,
				user_id);
	}

}
