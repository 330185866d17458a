/*
 * Lets the user create, rename or delete one deduction category stored through SubDao. onCreate
 * reads the classify_id, kemu and user_id extras. initView then fills the shared item field,
 * either from the stored category or as a new bean bound to user_id. initAction wires the back,
 * save and delete buttons to that field. Saving inserts when the bean's _id is 0 and updates it
 * otherwise. Both save and delete show a toast and close the screen.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.UploadKoufenAsyncTask;
import com.melsatec.roadexame.bean.KouFenUpload;
import com.melsatec.roadexame.bean.KoufenClassifyBean;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.dao.SubDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.view.ConfirmDialog;

public class ActivityDeductionCagetoryEdit extends BaseActivity {
	private String classify_id;
	KoufenClassifyBean item;
	private EditText edt_name;
	SubDao subDao;
	private Button save_button;
	LinearLayout btn_header_right;
	LinearLayout btn_header_left;
	private int kemu;
	private int user_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deduction_category_edit);
		subDao = SubDao.get(appContext);
		// A null classify_id means the screen was opened to add a category; the list screen's
		// header button starts it without this extra.
		classify_id = getIntent().getStringExtra("classify_id");
		// Defaults to Constants.KEMU_3 when absent; the value is written as the category type only
		// on insert.
		kemu = getIntent().getIntExtra("kemu", Constants.KEMU_3);
		user_id = getIntent().getIntExtra("user_id", 0);
		initView();
		initAction();

	}

	private void initView() {
		save_button = (Button) findViewById(R.id.save_button);
		btn_header_left = (LinearLayout) findViewById(R.id.btn_header_left);
		btn_header_right = (LinearLayout) findViewById(R.id.btn_header_right);
		// Only a null id hides the delete button, so an id of "0" still shows it even though it is
		// then treated as a new category.
		if (classify_id == null) {
			btn_header_right.setVisibility(View.GONE);
		}

		edt_name = (EditText) findViewById(R.id.edt_name);

		// Both null and "0" build a new bean, and a failed lookup falls back to one as well, so
		// saveItem always receives a non-null item.
		if (classify_id == null || "0".equals(classify_id)) {
			item = new KoufenClassifyBean();
			item.setUid(user_id);
		} else {
			item = subDao.findClassifyById(classify_id, user_id);
			if (item != null) {
				edt_name.setText(item.getName());
			} else {
				item = new KoufenClassifyBean();
				item.setUid(user_id);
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
				// Passes the field item; saveItem's parameter of the same name shadows it.
				saveItem(item);
			}
		});
		btn_header_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConfirmDialog dialog = new ConfirmDialog(ActivityDeductionCagetoryEdit.this);
				dialog.setLeftButton("取消");
				dialog.setRightButton("确定删除");
				dialog.setInfo("确定删除该项目?");
				dialog.setOnSubmitListener(new ConfirmDialog.onSubmitListener() {

					@Override
					public void onDismiss() {

					}

					@Override
					public void onSubmit(int buttonLeftOrRight) {
						// Only a value of 1 from the dialog triggers the delete; any other value
						// leaves the category untouched.
						if (buttonLeftOrRight == 1) {
							deleteItem();
						}
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * 删除分类
	 */
	private void deleteItem() {
		subDao.delClassifyById(classify_id, user_id);
		UIHelper.ToastMessage(appContext, "删除成功，请到我的数据中进行备份!");
		finish();

	}

	/**
	 * 储存分类，不用理会Item
	 * 
	 * @param item
	 */
	private void saveItem(KoufenClassifyBean item) {

		// An empty name stops here before any field of item is changed or anything is written.
		if (StringUtil.isEmpty(edt_name.getText().toString())) {
			showShortToast("请输入分类名");
			return;
		}
		// An _id of 0 marks a bean that was never stored; type is set only on this path, so
		// editing keeps the category's original type.
		if (item.get_id() == 0) {
			item.setType(kemu);
			item.setName(edt_name.getText().toString());
			subDao.insertClassify(item);
		} else {
			item.setName(edt_name.getText().toString());
			subDao.updClassify(item);
		}
		UIHelper.ToastMessage(appContext, "保存成功，请到我的数据中进行备份!");
		finish();

	}

	/**
	 * 上传
	 */
	private void uploadClassifyAndItem() {
		// Serialises every category and item of user_id, together with kemu as a string, to JSON
		// and hands it to UploadKoufenAsyncTask; success closes the screen, while an error only
		// shows the message.
		KouFenUpload item = new KouFenUpload();
		item.setClassify(subDao.findAllClassifyAndItem(user_id));
		item.setType(String.valueOf(kemu));
		String strClassifString = StringUtil.getJsonStringFromObj(item);
		UploadKoufenAsyncTask uploadKoufenAsyncTask = new UploadKoufenAsyncTask(appContext, strClassifString);
		uploadKoufenAsyncTask.setOnStatusChangeListener(new UploadKoufenAsyncTask.onStatusChangeListener() {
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
