/*
 * Lets the user create, edit or delete a single deduction item made of a short name, content, code
 * and score. onCreate reads item_id, classify_id, kemu and user_id, and user_id falls back to the
 * stored USER_ID setting. initView fills the shared item field from SubDao, or as a new bean tied
 * to classify_id and user_id. initAction wires back, save and delete, plus a watcher that derives
 * the short name from the content for new items. saveItem validates the score and content, then
 * inserts or updates through SubDao and closes the screen.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.UploadKoufenAsyncTask;
import com.melsatec.roadexame.bean.KouFenUpload;
import com.melsatec.roadexame.bean.KoufenItemBean;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.SubDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.view.ConfirmDialog;

public class ActivityDeductionEdit extends BaseActivity {
	KoufenItemBean item;
	private String item_id;
	private String classify_id;
	private int kemu;

	LinearLayout btn_header_right;
	LinearLayout btn_header_left;
	private Button save_button;
	private EditText edt_shortName;
	private EditText edt_reason;
	private EditText edt_code;
	private EditText edt_score;

	SubDao subDao;
	private int user_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deductionedit);
		subDao = SubDao.get(appContext);
		item_id = getIntent().getStringExtra("item_id");
		classify_id = getIntent().getStringExtra("classify_id");
		kemu = getIntent().getIntExtra("kemu", Constants.KEMU_3);
		// The fallback parses the configured USER_ID (default "0"), so a non-numeric stored value
		// makes parseInt throw NumberFormatException.
		user_id = getIntent().getIntExtra("user_id",
				Integer.parseInt(ConfigDao.get().get("USER_ID", "0")));
		initView();
		initAction();

	}

	private void initView() {
		save_button = (Button) findViewById(R.id.save_button);
		btn_header_left = (LinearLayout) findViewById(R.id.btn_header_left);
		btn_header_right = (LinearLayout) findViewById(R.id.btn_header_right);

		// Only a null item_id hides the delete button; "0" still shows it.
		if (item_id == null) {
			btn_header_right.setVisibility(View.GONE);
		}

		edt_shortName = (EditText) findViewById(R.id.edt_short_name);
		edt_reason = (EditText) findViewById(R.id.edt_reason);
		edt_score = (EditText) findViewById(R.id.edt_score);
		edt_code = (EditText) findViewById(R.id.edt_code);
		// For a new item classify_id must be a numeric string, because parseInt throws on null or
		// non-numeric text.
		if (item_id == null || "0".equals(item_id)) {
			item = new KoufenItemBean();
			item.setClassifyId(Integer.parseInt(classify_id));
			item.setUid(user_id);
		} else {
			// The form fields are filled only when the lookup finds the item; otherwise they keep
			// their layout defaults.
			item = subDao.findById(item_id,user_id);
			if (item != null) {
				edt_shortName.setText(item.getShortName());
				edt_reason.setText(item.getContent());
				edt_code.setText(item.getCode());
				edt_score.setText(String.valueOf(item.getScore()));
			}
		}
	}

	private void initAction() {
		btn_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		save_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveItem(item);
			}
		});
		btn_header_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConfirmDialog dialog = new ConfirmDialog(
						ActivityDeductionEdit.this);
				dialog.setLeftButton("取消");
				dialog.setRightButton("确定删除");
				dialog.setInfo("确定删除该项目?");
				dialog.setOnSubmitListener(new ConfirmDialog.onSubmitListener() {

					@Override
					public void onDismiss() {

					}

					@Override
					public void onSubmit(int buttonLeftOrRight) {
						if (buttonLeftOrRight == 1) {
							deleteItem();
						}
					}
				});
				dialog.show();
			}
		});

		edt_reason.addTextChangedListener(new TextWatcher() {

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
				// 新建项目时用内容的前4个字作为短名
				if (item_id == null || "0".equals(item_id)) {
					String TextContent = edt_reason.getText().toString();
					if (s.length() >= 4) {
						edt_shortName.setText(TextContent.substring(0, 4));
					} else {
						edt_shortName.setText(TextContent);
					}

				}

			}
		});
	}

	/**
	 * 删除项目
	 */
	private void deleteItem() {
		subDao.delRecordById(item_id,user_id);
		UIHelper.ToastMessage(appContext, "删除成功，请到我的数据中进行备份!");
		finish();
	}

	/**
	 * 保存项目
	 * 
	 * @param item
	 */
	private void saveItem(KoufenItemBean item) {
		// Checked first so that the parseInt calls below never see non-integer text.
		if (!StringUtil.isInt(edt_score.getText().toString())) {
			showShortToast("请输入数字");
			return;
		}
		Integer new_score = Integer.parseInt(edt_score.getText().toString());
		// Accepts 0 through 100 inclusive; for example -1 and 101 are rejected and nothing is
		// saved.
		if (new_score < 0 || new_score > 100) {
			showShortToast("请输入1-100内的数字");
			return;
		}

		if (StringUtil.isEmpty(edt_reason.getText().toString())) {
			showShortToast("请输入扣分内容");
			return;
		}

		// Here the id is a String, and null or "0" means the item is new; the insert path also
		// fixes auto to false and count to 0.
		if ("0".equals(item.getId()) || item.getId() == null) {
			item.setContent(edt_reason.getText().toString());
			item.setAuto(false);
			item.setScore(Integer.parseInt(edt_score.getText().toString()));
			item.setCode(edt_code.getText().toString());
			item.setShortName(edt_shortName.getText().toString());
			item.setCount(0);
			item.setUid(user_id);
			subDao.insertItem(item);
		} else {
			// The update path rewrites only content, score, code and short name, so auto, count
			// and the category stay as loaded.
			item.setContent(edt_reason.getText().toString());
			item.setScore(Integer.parseInt(edt_score.getText().toString()));
			item.setCode(edt_code.getText().toString());
			item.setShortName(edt_shortName.getText().toString());
			subDao.updItem(item);
		}
		UIHelper.ToastMessage(appContext, "保存成功，请到我的数据中进行备份！");
		finish();
	}

	/**
	 * 更新到服务器
	 */
	private void uploadClassifyAndItem() {
		// Sends every category and item of user_id, with kemu as the type, as JSON through
		// UploadKoufenAsyncTask; the screen closes only on success.
		KouFenUpload item = new KouFenUpload();
		item.setClassify(subDao.findAllClassifyAndItem(user_id));
		item.setType(String.valueOf(kemu));
		String strClassifString = StringUtil.getJsonStringFromObj(item);
		UploadKoufenAsyncTask uploadKoufenAsyncTask = new UploadKoufenAsyncTask(
				appContext, strClassifString);
		uploadKoufenAsyncTask
				.setOnStatusChangeListener(new UploadKoufenAsyncTask.onStatusChangeListener() {
					@Override
					public void onProgress(String message) {
						showLoadingDialog("正在自动备份数据，请稍候~");
					}

					@Override
					public void onError(String errorMessage) {
						dismissLoadingDialog();
						UIHelper.ToastMessage(appContext, errorMessage);
					}

					@Override
					public void onSuccessful() {
						dismissLoadingDialog();
						UIHelper.ToastMessage(appContext, "扣分项备份成功");
						finish();
					}
				});

		uploadKoufenAsyncTask.submit();
	}
}
