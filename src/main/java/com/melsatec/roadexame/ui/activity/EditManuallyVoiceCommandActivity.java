/*
 * Screen for creating or editing one voice command, held as a single CommandBean that every
 * handler reads and writes. onCreate loads the bean by the intent's command_id (or builds a new
 * one), fills the fields, then attaches listeners that copy edits back into the bean and
 * re-initialise the VoiceButton preview. Saving validates the fields and then updates or inserts
 * through ComandDao. Linked judgment items are picked in a MultiSelectPopupWindow, stored through
 * JudgDao and reloaded into judes and data on every onResume. A file path comes back from
 * FileChooserActivity through onActivityResult.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ComandDao;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.JudgDao;
import com.melsatec.roadexame.judgment.BaseJudgment;
import com.melsatec.roadexame.tts.XunfeiTts;
import com.melsatec.roadexame.ui.dialog.MultiSelectPopupWindow;
import com.melsatec.roadexame.util.ResourceUtil;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.view.VoiceButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 编辑语音指令
 * 
 */
public class EditManuallyVoiceCommandActivity extends BaseActivity {
	/** 文件选择窗口的返回信息主键. */
	public static final String EXTRA_FILE_CHOOSER = "file_chooser";
	/**
	 * Request code passed to startActivityForResult; onActivityResult only reads the chosen path
	 * when the result carries this code.
	 */
	private static final int REQUEST_CODE = 1;
	/** 文件选择窗口的启动intent. */
	private Intent fileChooserIntent;
	private TextView filePath;
	private ImageView select_file, delete_file;
	private LinearLayout btn_header_left;

	private LinearLayout btn_header_right;

	private LinearLayout btn_pause;

	private EditText edit_command_name;

	private EditText edit_command_pronounce;

	private EditText edit_command_shortname;

	private EditText edit_tips_operate;

	private VoiceButton test_button;

	private RadioGroup edit_hidden;

	private LinearLayout btn_color_1;
	private LinearLayout btn_color_2;
	private LinearLayout btn_color_3;
	private LinearLayout btn_color_4;
	private LinearLayout btn_color_5;
	private ImageView btn_color_1_checked;
	private ImageView btn_color_2_checked;
	private ImageView btn_color_3_checked;
	private ImageView btn_color_4_checked;
	private ImageView btn_color_5_checked;

	private CommandBean command;
	/**
	 * Overwritten from the intent in onCreate; saveCmdEntity stores it as the classify value of a
	 * newly inserted command.
	 */
	private int type = Constants.KEMU_3;

	ComandDao commandDao;
	JudgDao judgDao;
	private LinearLayout add_new_detecte;
	private LinearLayout directe_detecte;
	private LinearLayout auto_judg_list;
	private LinearLayout speed_detecte;
	/**
	 * Judgments linked to the command; passed to the popup as its current selection and changed in
	 * place by its select and unselect callbacks, then replaced from the database by initJudeData.
	 */
	private List<BaseJudgment> judes = new ArrayList<BaseJudgment>();
	/**
	 * One map per entry in judes, rebuilt by initJudeData; initList reads only its "content" key.
	 */
	List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private int user_id;// 用户id

	/**
	 * Stored background-colour codes; index i corresponds to btn_color_(i+1) and
	 * checkColorButton(i+1), so "3" selects the third swatch.
	 */
	private String color[] = { "1", "2", "3", "4", "5" };
	/**
	 * Read from config at the end of onCreate; the test button plays the operate tip only while
	 * this is true.
	 */
	boolean isOpereateTips = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_manually_voice_command);
		fileChooserIntent = new Intent(this, FileChooserActivity.class);
		type = getIntent().getIntExtra("type", Constants.KEMU_3);
		// Zero, the default, means a new command; only positive ids are looked up.
		int command_id = getIntent().getIntExtra("command_id", 0);
		ConfigDao.get();
		// The USER_ID config value must parse as an int, or Integer.parseInt throws here.
		user_id = getIntent().getIntExtra("user_id", Integer
				.parseInt(ConfigDao.get("USER_ID", "0")));
		commandDao = ComandDao.getInstance(this);
		judgDao = JudgDao.getInstance(appContext);
		if (command_id > 0) {
			// findById may return null, which falls through to the new-command branch below.
			command = commandDao.findById(command_id, user_id);
			Trace.e("查找指令" + command_id);
		}
		// Views must be bound before fields are filled; initView also reads command, which is
		// still null at this point for a new command.
		initView();

		if (command != null) {
			String cmdString = command.getName();
			String voiceString = command.getVoice();
			String shortString = command.getShortName();
			String tipsString = command.getAnswer();

			int isHidden = command.getIsHidden();

			// Text is set before initAction attaches the watchers, so these initial values do not
			// fire refreshButton.
			edit_command_name.setText(cmdString);
			edit_command_pronounce.setText(voiceString);
			edit_command_shortname.setText(shortString);
			edit_tips_operate.setText(tipsString);

			filePath.setText(command.getFilePath());

			// The comparison ignores case; a code matching none of the five leaves whatever
			// initView marked. checkColorButton also runs refreshButton, copying the fields into
			// the bean.
			if (command.getBackgroundColor() != null) {
				Trace.e("-->背景颜色是:" + command.getBackgroundColor());
				for (int i = 0; i < color.length; i++) {
					if (command.getBackgroundColor()
							.equalsIgnoreCase(color[i])) {
						checkColorButton(i + 1);
					}
				}

			} else {
				Trace.e("-->背景颜色是:未发现");
				// With no stored colour the first swatch is chosen, and refreshButton writes
				// color[0] back into the bean.
				checkColorButton(1);
			}

			// 2 means hidden; any other value checks the "false" radio button.
			if (isHidden == 2) {
				((RadioButton) findViewById(R.id.edit_hidden_true))
						.setChecked(true);
			} else {
				((RadioButton) findViewById(R.id.edit_hidden_false))
						.setChecked(true);
			}
			test_button.initCommand(command);
		} else if (command == null) {
			// A fresh bean is used for new commands or ids that were not found; saveCommand treats
			// _id 0 as not yet stored.
			command = new CommandBean();
			command.setType(type);
			command.setUid(user_id);
		}
		// Runs only after the fields hold their loaded values, so the watchers start from a filled
		// form.
		initAction();
		// 科目三操作提示开关，默认开启
		ConfigDao.get(this.appContext);
		// The tip switch defaults to on when the key is missing ("1").
		isOpereateTips = ("1".equals(ConfigDao.get("kemu3_tips_operate", "1")) ? true
				: false);
	}

	/**
	 * 初始化列表数据
	 */
	private void initJudeData() {
		// For an unsaved command this reads the links stored under its current _id. Replacing
		// judes discards any popup selection that was never submitted.
		judes = JudgDao.getInstance(appContext).findJudgByCmdId(
				command.get_id(), command.getUid());
		// Cleared first so repeated calls from onResume and onSubmit do not duplicate rows.
		data.clear();
		// 初始化加入的数据
		if ((judes != null) && (judes.size() > 0)) {
			for (BaseJudgment rela : judes) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("reason", rela.getReason());
				map.put("value", rela.getValue());
				map.put("unit", rela.getUnit());
				// Each judgment must carry a KoufenItemBean, or this line throws.
				map.put("content", rela.getKoufenItemBean().getContent());
				map.put("user_id", rela.getUid());
				data.add(map);
			}
		}
	}

	/**
	 * 刷新input输入的值到测试的按钮属性中
	 */
	private void refreshButton() {
		// Only non-empty fields are copied, so clearing a field leaves its old value in the bean
		// until saveCommand overwrites it.
		if (edit_tips_operate.getText() != null
				&& !StringUtil.isEmpty(edit_tips_operate.getText().toString())) {
			command.setAnswer(edit_tips_operate.getText().toString());
		}
		if (edit_command_pronounce.getText() != null
				&& !StringUtil.isEmpty(edit_command_pronounce.getText()
						.toString())) {
			command.setVoice(edit_command_pronounce.getText().toString());
		}
		if (edit_command_shortname.getText() != null
				&& !StringUtil.isEmpty(edit_command_shortname.getText()
						.toString())) {
			command.setShortName(edit_command_shortname.getText().toString());
		}
		if (edit_command_name.getText() != null
				&& !StringUtil.isEmpty(edit_command_name.getText().toString())) {
			command.setName(edit_command_name.getText().toString());
		}
		if (filePath.getText() != null
				&& !StringUtil.isEmpty(filePath.getText().toString())) {
			command.setFilePath(filePath.getText().toString());
		}

		// The colour comes from the first visible check mark; if none is visible the bean keeps
		// its previous colour.
		if (btn_color_1_checked.getVisibility() == View.VISIBLE) {
			command.setBackgroundColor(color[0]);
		} else if (btn_color_2_checked.getVisibility() == View.VISIBLE) {
			command.setBackgroundColor(color[1]);
		} else if (btn_color_3_checked.getVisibility() == View.VISIBLE) {
			command.setBackgroundColor(color[2]);
		} else if (btn_color_4_checked.getVisibility() == View.VISIBLE) {
			command.setBackgroundColor(color[3]);
		} else if (btn_color_5_checked.getVisibility() == View.VISIBLE) {
			command.setBackgroundColor(color[4]);
		}

		if (edit_hidden.getCheckedRadioButtonId() == R.id.edit_hidden_true) {
			command.setIsHidden(2);
		} else {
			command.setIsHidden(1);
		}
		// Re-initialised after every copy so the preview matches the bean.
		test_button.initCommand(command);

	}

	private void initAction() {
		// This watcher only toggles the select and delete icons; the bean's path is set separately
		// by clear and onActivityResult.
		filePath.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setButton(s.toString());
			}
		});
		edit_command_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Runs both before and after each change; the before-change call still sees the
				// old text.
				refreshButton();
			}

			@Override
			public void afterTextChanged(Editable s) {
				refreshButton();
			}
		});
		edit_command_pronounce.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				refreshButton();
			}
		});
		edit_command_shortname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				refreshButton();
			}
		});

		// setOnCheckedChangeListener keeps a single listener, so the one attached further down
		// replaces this one.
		edit_hidden
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						refreshButton();
					}
				});
		test_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The preview button's tag is read as a CommandBean; with no tag, a click does
				// nothing.
				if (v.getTag() != null) {
					XunfeiTts.get(appContext).play((CommandBean) v.getTag(),
							"hand");
					if (isOpereateTips
							&& !StringUtil.isEmpty(((CommandBean) v.getTag())
									.getAnswer())) {
						// Four seconds when a file path is set; otherwise the pause estimate plus
						// one. For voice "左转【停顿】灯": 1 pause, 3 remaining chars / 4 = 0, so t = 2.
						int t = 4;
						if (StringUtil.isEmpty(((CommandBean) v.getTag())
								.getFilePath())) {
							t = caculatePauseTime(((CommandBean) v.getTag())
									.getVoice()) + 1;
						}

						// The tag is read again when the runnable fires, so it plays the answer
						// that the tag holds at that moment.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								XunfeiTts.get(appContext).play(
										((CommandBean) v.getTag()).getAnswer(),
										"tips");
							}
						}, t * 1000);
					}
				}
			}
		});

		// Sets only isHidden and does not refresh the preview.
		edit_hidden
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.edit_hidden_true) {
							command.setIsHidden(2);
						} else {
							command.setIsHidden(1);
						}

					}
				});
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		btn_header_right = (LinearLayout) findViewById(R.id.btn_header_right);
		select_file = (ImageView) findViewById(R.id.selectfile);
		delete_file = (ImageView) findViewById(R.id.deletefile);
		btn_header_left = (LinearLayout) findViewById(R.id.btn_header_left);

		btn_pause = (LinearLayout) findViewById(R.id.btn_pause);
		filePath = (TextView) findViewById(R.id.file_path);
		edit_command_pronounce = (EditText) findViewById(R.id.edit_command_pronounce);
		edit_command_shortname = (EditText) findViewById(R.id.edit_command_shortname);
		edit_command_name = (EditText) findViewById(R.id.edit_command_name);
		edit_tips_operate = (EditText) findViewById(R.id.edit_tips_operate);
		test_button = (VoiceButton) findViewById(R.id.test_button);
		edit_hidden = (RadioGroup) findViewById(R.id.edit_hidden);

		btn_color_1 = (LinearLayout) findViewById(R.id.btn_color_1);
		btn_color_2 = (LinearLayout) findViewById(R.id.btn_color_2);
		btn_color_3 = (LinearLayout) findViewById(R.id.btn_color_3);
		btn_color_4 = (LinearLayout) findViewById(R.id.btn_color_4);
		btn_color_5 = (LinearLayout) findViewById(R.id.btn_color_5);

		btn_color_1_checked = (ImageView) findViewById(R.id.btn_color_1_checked);
		btn_color_2_checked = (ImageView) findViewById(R.id.btn_color_2_checked);
		btn_color_3_checked = (ImageView) findViewById(R.id.btn_color_3_checked);
		btn_color_4_checked = (ImageView) findViewById(R.id.btn_color_4_checked);
		btn_color_5_checked = (ImageView) findViewById(R.id.btn_color_5_checked);

		// Always true for a new command, since onCreate creates its bean only after this call.
		if (command == null) {
			setButton("");
			btn_color_1_checked.setVisibility(View.VISIBLE);
		} else {
			if (StringUtil.isEmpty(command.getFilePath())) {
				setButton("");
			} else {
				// Any non-empty string makes setButton show the delete icon; "view" only serves as
				// that marker.
				setButton("view");
			}

			// An empty or null code marks swatch 1; an unknown code marks none.
			if ("1".equals(command.getBackgroundColor())
					|| StringUtil.isEmpty(command.getBackgroundColor())) {
				btn_color_1_checked.setVisibility(View.VISIBLE);
			} else if ("2".equals(command.getBackgroundColor())) {
				btn_color_2_checked.setVisibility(View.VISIBLE);
			} else if ("3".equals(command.getBackgroundColor())) {
				btn_color_3_checked.setVisibility(View.VISIBLE);
			} else if ("4".equals(command.getBackgroundColor())) {
				btn_color_4_checked.setVisibility(View.VISIBLE);
			} else if ("5".equals(command.getBackgroundColor())) {
				btn_color_5_checked.setVisibility(View.VISIBLE);
			}

		}

		btn_color_1.setOnClickListener(colorButtonClickListener);
		btn_color_2.setOnClickListener(colorButtonClickListener);
		btn_color_3.setOnClickListener(colorButtonClickListener);
		btn_color_4.setOnClickListener(colorButtonClickListener);
		btn_color_5.setOnClickListener(colorButtonClickListener);

		// The right header button saves; the left one finishes without saving.
		btn_header_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveCommand();
			}
		});
		select_file.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showChooser();
			}
		});
		delete_file.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clear();
			}
		});

		btn_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_pause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Inserts the marker at the cursor: for "ab" with the cursor at 1 the result is
				// "a【停顿】b", and the cursor moves to 1+4=5.
				int index = edit_command_pronounce.getSelectionStart();
				String pause = "【停顿】";
				String pronounce = edit_command_pronounce.getText().toString();
				String pauseEnd = pronounce.substring(0, index);
				pauseEnd += pause;
				pauseEnd += pronounce.substring(index, pronounce.length());
				// setText also fires the pronounce watcher, so the preview picks up the marker.
				edit_command_pronounce.setText(pauseEnd);
				edit_command_pronounce.setSelection(index + pause.length());

			}
		});
		// 删除键：光标前是停顿标记时整体删除
		edit_command_pronounce.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The marker is four chars, so when those four chars sit before the cursor they
				// are deleted as one unit. Otherwise one char is deleted. Returning true stops the
				// default delete from running as well.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
					String pronounce = edit_command_pronounce.getText()
							.toString();
					int index = edit_command_pronounce.getSelectionStart();
					if (!StringUtil.isEmpty(pronounce) && index >= 4
							&& "【停顿】".equals(pronounce.substring(index - 4, index))) {
						Editable editable = edit_command_pronounce.getText();

						editable.delete(index - 4, index);
						// setText resets the cursor, so it is restored explicitly afterwards.
						edit_command_pronounce.setText(editable);
						edit_command_pronounce.setSelection(index - 4);
						return true;
					} else if (!StringUtil.isEmpty(pronounce) && index > 0) {
						Editable editable = edit_command_pronounce.getText();
						editable.delete(index - 1, index);
						edit_command_pronounce.setText(editable);
						edit_command_pronounce.setSelection(index - 1);
						return true;
					}
				}
				return false;
			}
		});

		// 设置自动评判
		add_new_detecte = (LinearLayout) findViewById(R.id.btn_set_detector);
		add_new_detecte.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup lists every judgment returned for (0, user_id), with the current judes
				// preselected.
				List<BaseJudgment> lines = JudgDao.getInstance(appContext)
						.findAllJude(0, user_id);
				final MultiSelectPopupWindow dialog = new MultiSelectPopupWindow(
						appContext, lines, judes);
				dialog.setNoDataTips("未发现任何自动评判设置项目,点击这里开始设置吧.");
				dialog.setTitle("请选择评判项目");
				dialog.setOnStatusChangeListener(new MultiSelectPopupWindow.onStatusChangeListener() {

					@Override
					public void onCancel() {
					}

					@Override
					public void onSelected(Object judgment) {
						// Relies on BaseJudgment equality to avoid adding the same item twice.
						if (!judes.contains(judgment)) {
							judes.add((BaseJudgment) judgment);
						}
					}

					@Override
					public void onSubmit(List<?> results) {
						// Persists the submitted list, then reloads from the database so the list
						// shows what was stored.
						updateRela(results);
						// 刷新评判列表
						initJudeData();
						initList();
					}

					@Override
					public void onDismiss() {
					}

					@Override
					public void onUnSelected(Object judgment) {
						if (judes.contains(judgment)) {
							judes.remove((BaseJudgment) judgment);
						}
					}

					@Override
					public void onNoInfomationClick() {
						startActivity(AutojudgeActivity.class);
					}
				});
				dialog.show(EditManuallyVoiceCommandActivity.this);
			}
		});
		// Bound here because initList first runs from onResume, which comes after onCreate.
		auto_judg_list = (LinearLayout) findViewById(R.id.auto_judg_list);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen, for example back from AutojudgeActivity, so the list
		// reflects stored links.
		initJudeData();
		initList();
	}

	/**
	 * 初始化评判列表
	 */
	private void initList() {
		// The list is rebuilt from scratch; each item's content is rendered as HTML.
		auto_judg_list.removeAllViews();
		for (HashMap<String, Object> item : data) {
			View view = getLayoutInflater().inflate(
					R.layout.activity_edit_manually_voice_detector_list_item,
					null);
			TextView content = (TextView) view.findViewById(R.id.content);
			content.setText(Html.fromHtml(item.get("content").toString()));
			auto_judg_list.addView(view);
		}
	}

	/**
	 * 更新关系
	 */
	@SuppressWarnings("unchecked")
	private void updateRela(List<?> judgment) {
		// The popup returns an untyped list that is assumed to hold BaseJudgment items; null is
		// ignored. Links are stored under the command's current _id.
		List<BaseJudgment> result = (List<BaseJudgment>) judgment;
		if (result != null) {
			judgDao.updateJudgRela(result, command.get_id(), command.getUid());
		}
	}

	private void clear() {
		// Clearing the view fires the path watcher, which swaps back to the select icon.
		filePath.setText("");
		command.setFilePath("");
	}

	private void setButton(String path) {
		if (StringUtil.isEmpty(path)) {
			select_file.setVisibility(View.VISIBLE);
			delete_file.setVisibility(View.GONE);
		} else {
			select_file.setVisibility(View.GONE);
			delete_file.setVisibility(View.VISIBLE);
		}
	}

	private void resetColorButton() {
		// Hides every mark so checkColorButton can leave exactly one visible.
		btn_color_1_checked.setVisibility(View.GONE);
		btn_color_2_checked.setVisibility(View.GONE);
		btn_color_3_checked.setVisibility(View.GONE);
		btn_color_4_checked.setVisibility(View.GONE);
		btn_color_5_checked.setVisibility(View.GONE);
	}

	private void checkColorButton(int i) {
		// Values outside 1..5 leave all marks hidden; refreshButton then keeps the bean's old
		// colour.
		resetColorButton();
		if (i == 1) {
			btn_color_1_checked.setVisibility(View.VISIBLE);
		} else if (i == 2) {
			btn_color_2_checked.setVisibility(View.VISIBLE);
		} else if (i == 3) {
			btn_color_3_checked.setVisibility(View.VISIBLE);
		} else if (i == 4) {
			btn_color_4_checked.setVisibility(View.VISIBLE);
		} else if (i == 5) {
			btn_color_5_checked.setVisibility(View.VISIBLE);
		}
		refreshButton();
	}

	/**
	 * <p>
	 * 保存命令
	 * </p>
	 * 
	 */
	private void saveCommand() {
		// A short name is required only when ResourceUtil returns 0 for the command's number.
		if (StringUtil.isEmpty(edit_command_shortname.getText().toString())
				&& ResourceUtil.getDrawableId(this, command.getNo()) == 0) {
			Toast.makeText(this, "请输入一个字作为该指令的简称", 1000).show();
			return;
		}
		if (StringUtil.isEmpty(edit_command_name.getText().toString())) {
			Toast.makeText(this, "请输入指令名", 1000).show();
			return;
		}
		// Whitespace-only pronunciation counts as empty; a chosen file path is accepted in its
		// place.
		if (StringUtil.isEmpty(edit_command_pronounce.getText().toString()
				.trim())
				&& StringUtil.isEmpty(filePath.getText().toString().trim())) {
			Toast.makeText(this, "请输入指令的发音", 1000).show();
			return;
		}

		// The duplicate-name check applies to new commands only.
		if ((command.get_id() == 0)
				&& commandDao.ifCmdExist(edit_command_name.getText()
						.toString(), command.getUid())) {
			Toast.makeText(this, "指令名已经存在，请换一个名字", 1000).show();
			return;
		}
		// Unlike refreshButton these copy empty values as well; the answer is trimmed. Colour,
		// hidden flag and path are already in the bean.
		command.setShortName(edit_command_shortname.getText().toString());
		command.setName(edit_command_name.getText().toString());
		command.setVoice(edit_command_pronounce.getText().toString());
		command.setAnswer(edit_tips_operate.getText().toString().trim());

		// A non-zero _id updates the command, zero inserts it; the screen closes either way.
		if (command.get_id() != 0) {
			commandDao.update(command);
			UIHelper.ToastMessage(appContext, "修改成功");
			finish();
		} else {
			saveCmdEntity(command);
			UIHelper.ToastMessage(appContext, "保存成功");
			finish();
		}
	}

	/**
	 * <p>
	 * 保存命令实体，数据库操作
	 * </p>
	 * 
	 * @param bean
	 */
	private void saveCmdEntity(CommandBean bean) {
		// The number is derived from the name through StringUtil.getPYIndexStr. type is forced to
		// 1 while classify takes the screen's type, replacing the setType call in onCreate.
		bean.setNo(StringUtil.getPYIndexStr(bean.getName(), false));
		bean.setType(1);
		bean.setClassify(type);
		commandDao.insertCommand(bean);
		// Judgments picked before the first save were linked under id 0; they move to the new id.
		if (bean.get_id() != 0) {
			judgDao.updateJudgRela(judgDao.findJudgByCmdId(0, bean.getUid()), bean.get_id(), bean.getUid());
			judgDao.updateJudgRela(null, 0, bean.getUid());
		}
	}

	/**
	 * One listener serves all five swatches and dispatches by view id.
	 */
	private View.OnClickListener colorButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_color_1) {
				checkColorButton(1);
			} else if (v.getId() == R.id.btn_color_2) {
				checkColorButton(2);
			} else if (v.getId() == R.id.btn_color_3) {
				checkColorButton(3);
			} else if (v.getId() == R.id.btn_color_4) {
				checkColorButton(4);
			} else if (v.getId() == R.id.btn_color_5) {
				checkColorButton(5);
			}
		}
	};

	/*
	 * 选择文件
	 */
	private void showChooser() {
		// The chooser opens only when external storage is mounted; otherwise the click has no
		// effect.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			startActivityForResult(fileChooserIntent, REQUEST_CODE);
		}
	}

	/*
	 * 返回操作
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 如果没有选中文件
		if (resultCode == RESULT_CANCELED) {
			// Any cancelled result shows this toast, whatever its request code.
			showShortToast(getText(R.string.open_file_none).toString());
			return;
		}

		// 处理选择的文件
		if ((resultCode == RESULT_OK) && (requestCode == REQUEST_CODE)) {
			// A RESULT_OK result is expected to carry an Intent, or this call throws.
			String pptPath = data.getStringExtra(EXTRA_FILE_CHOOSER);
			// 保存选择的文件路径
			if (pptPath != null) {
				// Setting the text fires the path watcher, which shows the delete icon.
				filePath.setText(pptPath);
				command.setFilePath(pptPath);
				Toast.makeText(this, "Choose File : " + pptPath, 500).show();

			} else {
				showShortToast(getText(R.string.open_file_failed).toString());
			}
		}
	}

	/**
	 * 计算停顿时间
	 * 
	 * @param voice
	 * @return 停顿时间（秒）
	 */
	private int caculatePauseTime(String voice) {
		// Estimated seconds: one per marker plus one per four remaining chars, rounded down. Voice
		// must not be null.
		int pauseTime = 0;
		if (voice.contains("【停顿】")) {
			// A limit of -1 keeps trailing empty pieces, so the piece count is always the marker
			// count plus one.
			for (String s : voice.split("【停顿】", -1)) {
				pauseTime++;
			}
			pauseTime--;
		}
		// For "a【停顿】bcdefghi【停顿】": split gives 3 pieces, so 2 pauses; the 9 remaining chars / 4 =
		// 2, so the result is 4.
		return pauseTime + voice.replaceAll("【停顿】", "").length() / 4;

	}
}
