/*
 * Tests the account flows of the "mine" tab on Robolectric: binding a mobile number after a QQ
 * login, viewing and editing the profile and then logging out, and uploading a new avatar. The
 * tests drive real activities and dialogs. Results that another app would send back are delivered
 * through shadowOf(...).receiveResult. Each test checks both the text on screen and the logged-in
 * user held by Host.app(). wipe clears the shared data after each test.
 */
package com.melsatec.roadexame.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.ui.activity.ActivityLogin;
import com.melsatec.roadexame.ui.activity.CoachAuthEditActivity;
import com.melsatec.roadexame.ui.activity.EditUserInfoActivity;
import com.melsatec.roadexame.ui.activity.UserInfoActivity;
import com.melsatec.roadexame.ui.fragment.FragmentLogin;
import com.melsatec.roadexame.ui.fragment.FragmentUsercenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs 7 and 8: bind a mobile number, view/edit the profile and log out, from the "mine" tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    @Test
    public void bindMobileAfterQqLogin() {
        Fragment tab = Account.mineTab();
        // The tab's string form is the failure message, so a wrong fragment type is named in the
        // report.
        assertTrue(String.valueOf(tab), tab instanceof FragmentLogin);
        tab.getView().findViewById(R.id.lyt_qq_login).performClick();
        // a QQ account has no mobile number: the user centre asks for one
        Ui.await(() -> Host.app().getLoginUser() != null, 10000);
        Host.run(500);
        FragmentUsercenter center = null;
        // If several FragmentUsercenter instances exist, the last one wins; if there are none,
        // center stays null and is still passed to Account.smsCode below.
        for (Fragment f : tab.getFragmentManager().getFragments()) {
            if (f instanceof FragmentUsercenter) {
                center = (FragmentUsercenter) f;
            }
        }
        View d = null;
        // The bind dialog is found by its name field among all dialogs shown so far; only ones
        // still showing count, and the last match wins.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(R.id.dialog_input_name) != null) {
                d = shown.getWindow().getDecorView();
            }
        }
        assertNotNull("no bind dialog", d);
        String phone = Ui.mobile();
        Ui.type(d, R.id.dialog_input_name, "李四");
        Ui.type(d, R.id.dialog_input_mobile, phone);
        Ui.type(d, R.id.dialog_input_key, Account.smsCode(center, d.findViewById(R.id.tv_getvercode)));
        d.findViewById(R.id.dialog_bind_no).performClick();
        // Ui.toasts() is searched rather than the latest toast, so a later toast cannot hide the
        // success message.
        assertTrue(Ui.await(() -> Ui.toasts().contains("手机绑定成功"), 10000));
        assertEquals(phone, Host.app().getLoginUser().getPhone());
        // After binding, the login user carries the number, the bind flag set to 1 and the real
        // name typed into the dialog.
        assertEquals(1, Host.app().getLoginUser().getIs_bind_mobile());
        assertEquals("李四", Host.app().getLoginUser().getRealname());
    }

    @Test
    public void editProfileThenLogOut() {
        String name = Ui.account("secret1").getUsername();
        Account.loggedIn(name, "secret1");

        // The controller is kept so that the screen can be paused and resumed later to reload it.
        ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class).setup();
        View v = info.get().getWindow().getDecorView();
        assertEquals(name, Ui.text(v, R.id.user_info_username));
        assertEquals(Host.app().getLoginUser().getId(), Ui.text(v, R.id.user_info_id));
        // Back from the city picker hands back no data
        v.findViewById(R.id.user_info_address).performClick();
        // Delivers RESULT_CANCELED with null data for the intent the address click started; the
        // info screen must handle it and stay open.
        shadowOf(info.get()).receiveResult(Host.runUntilStarted(5000), Activity.RESULT_CANCELED, null);
        assertFalse(info.get().isFinishing());
        v.findViewById(R.id.btn_header_right).performClick();
        EditUserInfoActivity edit = (EditUserInfoActivity) Host.open(Host.runUntilStarted(5000));
        Ui.type(edit.getWindow().getDecorView(), R.id.edit_realname, "张三");
        edit.findViewById(R.id.edit_sex_female).performClick();
        edit.findViewById(R.id.edit_sex_male).performClick();
        // Clicking female and then male must leave only male checked, the last choice made.
        assertFalse(((RadioButton) edit.findViewById(R.id.edit_sex_female)).isChecked());
        View certify = edit.findViewById(R.id.ll_cetify);
        // The certify row must be laid out with a real height, not just present in the view tree.
        assertTrue(certify.isShown() && certify.getHeight() > 0);
        certify.performClick();
        assertEquals(CoachAuthEditActivity.class.getName(), Host.runUntilStarted(10000).getComponent().getClassName());
        // Back with unsaved changes asks to save; the user saves
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(edit.isFinishing());
        Ui.dialogClick(R.id.dialog_generic_btn_button2);
        assertTrue(Ui.await(() -> "用户信息更新成功".equals(Ui.toast()), 10000));
        // Pausing and resuming reloads the info screen, so the same decor view v now shows the
        // saved name and sex.
        info.pause().resume();
        assertEquals("张三", Ui.text(v, R.id.user_info_realname));
        assertEquals("男", Ui.text(v, R.id.user_info_sex));

        v.findViewById(R.id.btn_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // button2 of the latest dialog confirms the logout.
        confirm.findViewById(R.id.dialog_generic_btn_button2).performClick();
        assertTrue(info.get().isFinishing());
        assertNull(Host.app().getLoginUser());
        // Logging out clears the login user and leaves the stored "PWD" value as an empty string.
        assertEquals("", ConfigDao.get("PWD"));
    }

    @Test
    public void newAvatarIsUploaded() {
        assertTrue(Account.logIn(Ui.open(ActivityLogin.class), Ui.account("secret1").getUsername(), "secret1"));
        UserInfoActivity info = Ui.open(UserInfoActivity.class);
        // External storage is marked as mounted before the avatar click starts the picture flow.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        info.findViewById(R.id.user_info_avatar).performClick();
        Ui.pick("从图库选择");
        Intent pick = Host.runUntilStarted(1000);
        // The gallery answers RESULT_OK with a content URI, and the screen then starts the crop
        // step.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The crop intent is only started once the pick result is handled, so queued work runs
        // before it is read.
        Host.run(200);
        // the cropper hands back a 200x200 picture
        Intent crop = Host.runUntilStarted(1000);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        assertTrue(Ui.await(() -> "头像上传成功!".equals(Ui.toast()), 10000));
        // The avatar value is the failure message, and it must start with the server's upload
        // path.
        assertTrue(Host.app().getLoginUser().getAvatar(), Host.app().getLoginUser().getAvatar().startsWith("/uploads/avatar/"));
    }
}
