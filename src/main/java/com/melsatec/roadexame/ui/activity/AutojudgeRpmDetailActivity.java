/*
 * A simpler form over the same auto_judg_detail layout that saves one judgment without validating
 * it. onCreate reads the id, user_id, type and reason extras. initView then either loads the
 * stored judgment into the time and distance fields or, for a new one, creates a MaxSpeedJudgment
 * whatever the type. initAction wires the back, deduction and save clicks. save copies the
 * non-empty fields onto the judgment, updates or inserts it through JudgDao, shows a toast and
 * closes.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.KoufenItemBean;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.JudgDao;
import com.melsatec.roadexame.judgment.BaseJudgment;
import com.melsatec.roadexame.judgment.MaxSpeedJudgment;
import com.melsatec.roadexame.ui.dialog.DeductPopupWindow;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.UIHelper;

/**
 * 发动机转速评判详情设置Activity
 */
public class AutojudgeRpmDetailActivity extends BaseActivity {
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
	private int type = 3;
	private JudgDao judgDao;
	private String reason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_judg_detail);
		// An id of 0 means a new judgment, which is inserted on save; any other id is loaded and
		// updated.
		id = getIntent().getIntExtra("id", 0);
		ConfigDao.get();
		user_id = getIntent().getIntExtra("user_id", Integer.parseInt(ConfigDao.get("USER_ID","0")));
		judgDao = JudgDao.getInstance(this);
		type = getIntent().getIntExtra("type", Constants.DEDU_MAX_SPPED);
		reason = getIntent().getStringExtra("reason");
		koufenItemBean = new KoufenItemBean();
		initView();
		initAction();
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
		// Editing fills only the four window fields. The value and deduction text stay empty,
		// koufenId stays null, and koufenItemBean becomes the stored judgment's own bean.
		if (id != 0) {
			judgment = judgDao.findById(id, user_id);
			if (judgment != null) {
				edt_beginSec.setText(String.valueOf(judgment.getBegin_time()));
				edt_beginMeter.setText(String.valueOf(judgment.getBegin_meter()));
				edt_dureSec.setText(String.valueOf(judgment.getDure_time()));
				edt_dureMeter.setText(String.valueOf(judgment.getDure_meter()));
				koufenItemBean = judgment.getKoufenItemBean();
			}
		} else {
			// Both branches create a MaxSpeedJudgment, so for a new judgment the type only reaches
			// the row through setType in save.
			switch (type) {
			case Constants.DEDU_MAX_SPPED:
				judgment = new MaxSpeedJudgment(
						appContext);
				break;

			default:
				judgment = new MaxSpeedJudgment(
						appContext);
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

						// Picking an item writes its id into koufenItemBean, which when editing is
						// the judgment's own bean, so the change is saved with it.
						ductuctionPopWindow = new DeductPopupWindow(
								appContext, v, user_id);
						ductuctionPopWindow
								.setOnStatusChangeListener(new DeductPopupWindow.onStatusChangeListener() {

									@Override
									public void onSelected(
											KoufenItemBean kouFenItem,
											View inputView) {//选择扣分项
										edt_koufen.setText(kouFenItem
												.getContent());
										koufenId = kouFenItem.getId();
										koufenItemBean.setId(koufenId);
									}
								});
						ductuctionPopWindow.showViewTopCenter(AutojudgeRpmDetailActivity.this);
					}
				});

		setting_head_right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});

	}

	private void save() {
		// judgment is null only when a stored id was not found, and then nothing is saved.
		if (judgment == null) {
			return;
		}
		judgment.setType(type);
		judgment.setKoufenItemBean(koufenItemBean);
		// An empty field leaves the judgment's current value: the stored one when editing, or the
		// new object's value otherwise.
		if (!StringUtil.isEmpty(edt_value.getText().toString())) {
			judgment.setValue(Integer.parseInt(edt_value.getText().toString()));
		}
		if (!StringUtil.isEmpty(edt_dureMeter.getText().toString())) {
			judgment.setDure_meter(Integer.parseInt(edt_dureMeter.getText()
					.toString()));
		}
		if (!StringUtil.isEmpty(edt_beginMeter.getText().toString())) {
			judgment.setBegin_meter(Integer.parseInt(edt_beginMeter.getText()
					.toString()));
		}
		if (!StringUtil.isEmpty(edt_beginSec.getText().toString())) {
			judgment.setBegin_time(Integer.parseInt(edt_beginSec.getText()
					.toString()));
		}
		if (!StringUtil.isEmpty(edt_dureSec.getText().toString())) {
			judgment.setDure_time(Integer.parseInt(edt_dureSec.getText()
					.toString()));
		}
		if (id != 0) {
			judgDao.update(judgment);
		} else {
			// The reason extra is applied only on insert, and the returned id is not kept because
			// the activity closes right after.
			judgment.setReason(reason);
			judgDao.insertCommand(judgment);
		}
		// The toast and finish() follow either DAO call without looking at its result.
		UIHelper.ToastMessage(this, "保存成功!");
		finish();
	}

}
