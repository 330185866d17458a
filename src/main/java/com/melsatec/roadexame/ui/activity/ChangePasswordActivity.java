/*
 * Lets the user set a new password for the username passed in the intent. The button refuses an
 * empty or mismatched entry, then hands the password to RenewPasswordAsyncTask. Its progress
 * callback shows a loading dialog. Error and success both dismiss it, and success also closes the
 * screen.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.RenewPasswordAsyncTask;
import com.melsatec.roadexame.util.StringUtil;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.util.UIHelper;

public class ChangePasswordActivity extends BaseActivity {

	private LinearLayout btn_change_password, btn_go_back;
	private EditText input_password1;
	private EditText input_password2;
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.changepassword);

		// A username is required; an empty or missing one logs an error and finishes the activity.
		this.username = getIntent().getStringExtra("username");

		if (StringUtil.isEmpty(this.username)) {
			Trace.e("操作不正确.用户名不正确.");
			finish();
		}

		initView();
	}

	private void initView() {
		this.btn_go_back = (LinearLayout) this.findViewById(R.id.btn_go_back);
		this.btn_change_password = (LinearLayout) this
				.findViewById(R.id.btn_change_password);
		this.input_password1 = (EditText) this.findViewById(R.id.input_password1);
		this.input_password2 = (EditText) this.findViewById(R.id.input_password2);

		this.btn_go_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		this.btn_change_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty entry is refused, then the two entries are compared.
				if (StringUtil.isEmpty(input_password1.getText().toString())) {
					UIHelper.ToastMessage(appContext, "请输入密码.");
					return;
				}
				if (!input_password1.getText().toString()
						.equals(input_password2.getText().toString())) {
					UIHelper.ToastMessage(appContext, "两次输入的密码不一致,请重新输入.");
					return;
				}

				// The first field is sent; by this point it matches the second.
				RenewPasswordAsyncTask renewPasswordAsyncTask = new RenewPasswordAsyncTask(
						appContext, username,
						input_password1.getText().toString());
				renewPasswordAsyncTask
						.setOnStatusChangeListener(new RenewPasswordAsyncTask.onStatusChangeListener() {
							@Override
							public void onProgress(String desc) {
								// Each progress message from the task is shown as the loading
								// dialog text.
								showLoadingDialog(desc);
							}

							@Override
							public void onError(String error) {
								dismissLoadingDialog();
								// The screen stays open so the user can retry with the same
								// entries.
								UIHelper.ToastMessage(appContext, error);
							}

							@Override
							public void onSuccessful() {
								dismissLoadingDialog();
								// The toast asks the user to log in again.
								UIHelper.ToastMessage(appContext, "密码设置成功,请重新登陆.");
								finish();
							}
						});
				renewPasswordAsyncTask.submit();
			}
		});
	}
}
