/*
 * Lets a signed-in user choose once between student and coach, confirm the choice, and send it to
 * the server. Tapping a choice tile stores its constant in userType and swaps the two tile
 * backgrounds to mark the selection. The submit button refuses the unset value 0; otherwise it
 * opens a confirmation dialog, and confirming starts the update task. On success the cached login
 * user's type is updated and the screen closes through the code's only finish call, since the back
 * key is swallowed.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.UpdateUserTypeAsyncTask;
import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.tts.XunfeiTts;
import com.melsatec.roadexame.util.UIHelper;
import com.melsatec.roadexame.view.ConfirmDialog;

public class SetUserTypeActivity extends BaseActivity {

    private Button btn_set_usertype;// 设置用户类别按钮
    private LinearLayout btn_usertype_student, btn_usertype_teacher;// 用户类别
    private int userType = 0;// 0 means no type chosen yet

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_user_type);
        initView();
        // A spoken prompt plays once on creation through the TTS helper, after the views are set
        // up.
        XunfeiTts.get(appContext).play(
                "请选择您是学员还是教练,选择完成后点击确定按钮即可获得金币奖励!");
    }

    private void initView() {
        btn_set_usertype = (Button) findViewById(R.id.btn_set_usertype);
        btn_usertype_student = (LinearLayout) findViewById(R.id.btn_usertype_student);
        btn_usertype_teacher = (LinearLayout) findViewById(R.id.btn_usertype_teacher);
        btn_usertype_student.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tile handler records its type and paints its own tile orange and the other
                // blue, so after any tap exactly one tile looks selected; repeating a tap leaves
                // the same state.
                userType = Constants.USER_STUDENT;
                btn_usertype_student.setBackgroundResource(R.drawable.circle_orange);
                btn_usertype_teacher.setBackgroundResource(R.drawable.circle_bule);
            }
        });
        btn_usertype_teacher.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                userType = Constants.USER_TEACHER;
                btn_usertype_student.setBackgroundResource(R.drawable.circle_bule);
                btn_usertype_teacher.setBackgroundResource(R.drawable.circle_orange);
            }
        });

        btn_set_usertype.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 0 is the starting value, so submission is refused until a tile has been tapped.
                if (userType == 0) {
                    UIHelper.ToastMessage(SetUserTypeActivity.this, "请选择用户类别");
                } else {
                    String text;
                    // Only the two tile handlers change userType, so any non-student value here
                    // comes from the teacher tile and is labelled as coach.
                    if (userType == Constants.USER_STUDENT) {
                        text = "学员";
                    } else {
                        text = "教练";
                    }
                    ConfirmDialog dialog = new ConfirmDialog(
                            SetUserTypeActivity.this);
                    dialog.setTitle("确认用户类型");
                    // The chosen label is wrapped in a red font tag inside the dialog text,
                    // together with a warning that the choice cannot be changed afterwards.
                    dialog.setInfo("您确定您是:" + "\"<font color=red>" + text
                            + "</font>\"" + "吗?设置后不可更改!");
                    dialog.setOnSubmitListener(new ConfirmDialog.onSubmitListener() {

                        @Override
                        public void onSubmit(int buttonLeftOrRight) {
                            // Only a button value of 1 starts the request; any other value sends
                            // no update.
                            if (buttonLeftOrRight == 1) {
                                UpdateUserTypeAsyncTask handler = new UpdateUserTypeAsyncTask(
                                        appContext, userType);
                                handler.setOnStatusChangeListener(new UpdateUserTypeAsyncTask.onStatusChangeListener() {

                                    @Override
                                    public void onProgress(String message) {
                                        showLoadingDialog(message);
                                    }

                                    @Override
                                    public void onError(String errorMessage) {
                                        dismissLoadingDialog();
                                        UIHelper.ToastMessage(
                                                SetUserTypeActivity.this,
                                                errorMessage);
                                    }

                                    @Override
                                    public void onSuccessful(int user_type) {
                                        dismissLoadingDialog();
                                        UIHelper.ToastMessage(
                                                SetUserTypeActivity.this,
                                                "用户类别设置成功");
                                        appContext.getLoginUser().setUsertype(
                                                userType);
                                        finish();
                                    }
                                });
                                handler.submit();
                            }
                        }

                        @Override
                        public void onDismiss() {
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back presses, so the user cannot leave before the type is set;
        // every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
