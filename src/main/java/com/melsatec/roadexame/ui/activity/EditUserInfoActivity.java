/*
 * Lets the logged-in user edit their real name, phone, comment, gender and school, sends these
 * through UpdateUserInfoAsyncTask, and offers an entry into coach certification. After the fields
 * are filled, a LayoutValues snapshot of the dataView area is stored as a baseline. Leaving by the
 * header button or the back key takes a fresh snapshot and compares it with that baseline: if they
 * match the screen closes, otherwise confirmExit asks whether to save. The gender field is shared
 * state: it is loaded from the user record, overwritten by the radio-button clicks, and read by
 * save.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.CoachAuthGetAsyncTask;
import com.melsatec.roadexame.asynctask.http.UpdateUserInfoAsyncTask;
import com.melsatec.roadexame.bean.CoachAuthBean;
import com.melsatec.roadexame.bean.CoachAuthList;
import com.melsatec.roadexame.bean.SchoolBean;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.common.LayoutValues;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.view.ConfirmDialog;

/**
 * 用户修改基础资料
 */
public class EditUserInfoActivity extends BaseActivity {
	/**
	 * Request code that onActivityResult checks; when the result carries a SchoolBean with a
	 * non-empty name, that name replaces the school text.
	 */
	public static final int ACTION_SCHOOL_SELECT = 5;
	private EditText edit_realname;
	private EditText edit_phone;
	private EditText edit_comment;
	private RadioGroup edit_sex;
	private RadioButton edit_sex_male;
	private RadioButton edit_sex_female;
	private TextView tv_school;
	/**
	 * Baseline snapshot of the form, compared against a fresh snapshot to detect unsaved edits.
	 */
	private LayoutValues values;
	private TextView edit_username;
	private UserInfo user;
	/**
	 * Gender code sent on save. "1" checks the male radio and "2" checks the female radio; any
	 * other value leaves both radios as the layout sets them.
	 */
	private String gender = "0";
	private LinearLayout ll_cetify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_personal_base_info);
		user = appContext.getLoginUser();
		// initView reads from user directly, so without a logged-in user the activity closes
		// before any view is bound.
		if (user == null) {
			finish();
			return;
		}
		initView();
		initAction();
	}

	private void initView() {
		edit_username = ((TextView) findViewById(R.id.edit_username));
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		tv_school = (TextView) findViewById(R.id.tv_school);
		edit_sex = ((RadioGroup) findViewById(R.id.edit_sex));

		edit_realname = ((EditText) findViewById(R.id.edit_realname));
		edit_comment = ((EditText) findViewById(R.id.edit_comment));
		
		edit_sex_male = (RadioButton) findViewById(R.id.edit_sex_male);
		edit_sex_female = (RadioButton) findViewById(R.id.edit_sex_female);
		
		edit_username.setText(user.getUsername());
		edit_realname.setText(user.getRealname());
		edit_phone.setText(user.getPhone());
		tv_school.setText(user.getSchool());
		edit_comment.setText(user.getComment());
		// The stored gender is turned into a string so it can be compared with "1" and "2" and
		// passed to save unchanged.
		gender = String.valueOf(user.getGender());
		if (gender.equals("1") )
		{
			edit_sex_male.setChecked(true);
			edit_sex_female.setChecked(false);
		}
		else if(gender.equals("2")){
			edit_sex_male.setChecked(false);
			edit_sex_female.setChecked(true);
		}
		// The snapshot is taken only after every field has been filled from user, so leaving
		// without edits matches the baseline and closes without a prompt.
		values = new LayoutValues(this, R.id.dataView);
		ll_cetify = ((LinearLayout) findViewById(R.id.ll_cetify));
	}

	private void initAction() {
		LinearLayout btn_header_left = (LinearLayout) this
				.findViewById(R.id.btn_header_left);
		btn_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutValues newValues = new LayoutValues(
						EditUserInfoActivity.this, R.id.dataView);
				if (newValues.equals(values)) {
					finish();
				} else {
					confirmExit();
				}

			}
		});

		LinearLayout btn_header_right = (LinearLayout) this
				.findViewById(R.id.btn_header_right);
		btn_header_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// false keeps the screen open after a successful save; only the save-and-exit path
				// in confirmExit passes true.
				save(false);
			}
		});

		edit_sex_male.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// save reads gender from this field rather than from the RadioGroup, so a gender
				// change reaches the server only through these two click handlers.
				gender = "1";
			}
		});

		edit_sex_female.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				gender = "2";
			}
		});

		ll_cetify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				coachAuth();
			}

		});
	}
	//教练认证
	private void coachAuth() {
		ConfigDao.get();
		// The user id comes from config and defaults to "0"; Integer.parseInt throws if the stored
		// value is not numeric.
		int user_id = Integer.parseInt(ConfigDao.get("USER_ID", "0"));
		CoachAuthGetAsyncTask task = new CoachAuthGetAsyncTask(appContext,
				user_id);
		task.setOnStatusChangeListener(new CoachAuthGetAsyncTask.onStatusChangeListener() {

			@Override
			public void onProgress(String message) {
			}

			@Override
			public void onError(String errorMessage) {
				// This error text is treated as "no certification record yet", so the user is sent
				// to the edit screen to create one; any other error is only shown as a toast.
				if ("暂无数据".equals(errorMessage)) {
					Intent intent = new Intent();
					intent.setClass(EditUserInfoActivity.this,
							CoachAuthEditActivity.class);
					startActivityForResult(intent, 1);
				} else {
					UIHelper.ToastMessage(appContext, errorMessage);
				}
			}

			@Override
			public void onSuccessful(CoachAuthList entity) {
				// Only the first certification record is examined.
				CoachAuthBean authBean = entity.getList().get(0);
				String status = authBean.getStatus();
				// If any of the three card fields is empty, the record counts as incomplete and
				// the edit screen opens; otherwise the status screen opens with the record's
				// status. All of these use request code 1, which onActivityResult does not handle.
				if (StringUtil.isEmpty(authBean.getCoach_card())
						|| StringUtil.isEmpty(authBean.getDriving_card())
						|| StringUtil.isEmpty(authBean.getId_card())) {
					Intent intent = new Intent();
					intent.setClass(EditUserInfoActivity.this,
							CoachAuthEditActivity.class);
					startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent();
					intent.setClass(EditUserInfoActivity.this,
							CoachAuthStatusActivity.class);
					intent.putExtra("status", status);
					startActivityForResult(intent, 1);
				}
			}
		});
		task.submit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTION_SCHOOL_SELECT && data != null) {
			SchoolBean schoolbean = new SchoolBean();
			schoolbean = (SchoolBean)data.getExtras().getSerializable("SchoolBean");
			if (schoolbean != null) {
				// An empty school name keeps the current school text.
				if (schoolbean.getName().length() == 0) {
				} else {
					tv_school.setText(schoolbean.getName());
				}
			}
		}
	}

	private void save(final boolean exitFlag) {
		// Field values are read when save runs, and the school is sent as whatever text tv_school
		// currently shows.
		UpdateUserInfoAsyncTask tash = new UpdateUserInfoAsyncTask(appContext,
				edit_realname.getText().toString(), edit_phone.getText()
						.toString(), edit_comment.getText().toString(), gender,
				tv_school.getText().toString());

		tash.setOnStatusChangeListener(new UpdateUserInfoAsyncTask.onStatusChangeListener() {

			@Override
			public void onProgress(String message) {
				showLoadingDialog(message);
			}

			@Override
			public void onError(String errorMessage) {
				dismissLoadingDialog();
				UIHelper.ToastMessage(appContext, errorMessage);
			}

			@Override
			public void onSuccessful(UserInfo entity) {
				dismissLoadingDialog();
				UIHelper.ToastMessage(appContext, "用户信息更新成功");
				// The returned user is stored, and the snapshot is retaken so that the saved
				// values become the new baseline and a later back press does not prompt again.
				appContext.saveUserInfo(entity, false);
				values = new LayoutValues(EditUserInfoActivity.this,
						R.id.dataView);
				// With exitFlag set, the screen closes only on success; after an error the user
				// stays on the form.
				if (exitFlag) {
					finish();
				}
			}
		});
		tash.submit();
	}

	public void confirmExit() {
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setTitle("保存提示");
		dialog.setInfo("内容有改动,是否保存?");

		dialog.setLeftButton("放弃");
		dialog.setRightButton("保存退出");

		dialog.setOnSubmitListener(new ConfirmDialog.onSubmitListener() {

			@Override
			public void onSubmit(int buttonLeftOrRight) {
				dialog.dismiss();
				// 1 is the right "save and exit" button, which closes only after a successful
				// save. Any other value, such as the left "discard" button, closes immediately
				// without saving.
				if (buttonLeftOrRight == 1) {
					save(true);
				} else {
					finish();
				}
			}

			@Override
			public void onDismiss() {
			}
		});
		dialog.show();
	}

	/*
	 * 返回键：内容有改动时提示保存
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// The back key is always consumed and returns true, so the system default back handling
		// never runs; all other keys go to the superclass.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LayoutValues newValues = new LayoutValues(this, R.id.dataView);
			if (newValues.equals(values)) {
				finish();
			} else {
				confirmExit();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
