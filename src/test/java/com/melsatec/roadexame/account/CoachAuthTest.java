/*
 * Covers coach authentication, which starts from the VIP icon in the user centre. submitted opens
 * the edit screen from that icon and fills its three photo slots through photo, which plays both
 * the gallery and the cropper by answering their intents. It then taps next and returns the screen
 * that opens. Ui.server stands in for the reviewer approving or refusing the coach, and the tests
 * check the icon's drawable and the status screen's texts. One test checks that next is refused
 * until every slot holds a photo.
 */
package com.melsatec.roadexame.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.ui.activity.ActivityLogin;
import com.melsatec.roadexame.ui.activity.CoachAuthEditActivity;
import com.melsatec.roadexame.ui.activity.CoachAuthStatusActivity;
import com.melsatec.roadexame.ui.fragment.FragmentUsercenter;
import com.melsatec.roadexame.util.ImageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Job 9: coach authentication from the VIP icon: three certificate photos, then the status screen. */
@RunWith(RobolectricTestRunner.class)
public class CoachAuthTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    /** From the user centre's VIP icon, uploads the three certificate photos and submits them; the screen that follows. */
    private static Activity submitted(FragmentUsercenter center) throws Exception {
        center.getView().findViewById(R.id.user_center_user_vip).performClick();
        // no record yet: the edit screen opens and creates one
        CoachAuthEditActivity edit = (CoachAuthEditActivity) Host.open(Host.runUntilStarted(10000));
        // Lets the edit screen's start-up work run before any slot is tapped.
        Host.run(2000);
        // Every slot goes through the full pick, crop and upload in turn, and next is tapped only
        // after all three.
        for (int slot : new int[] {R.id.card_img1, R.id.card_img2, R.id.card_img3}) {
            photo(edit, slot);
        }
        edit.findViewById(R.id.ll_btn_next).performClick();
        // Submitting starts the status screen; it must start within 5 s.
        return Host.open(Host.runUntilStarted(5000));
    }

    @Test
    public void uploadCertificatesThenPending() throws Exception {
        FragmentUsercenter center = Account.loggedIn(Ui.account("secret1").getUsername(), "secret1");
        Activity status = submitted(center);
        assertEquals("您已经成功提交实名信息，请等待审核通过", Ui.text(status.getWindow().getDecorView(), R.id.tv_auth_tips));
        // While the review is pending, neither the refusal reason nor the resubmit row is visible.
        assertFalse(status.findViewById(R.id.tv_auth_reason).isShown() || status.findViewById(R.id.ll_resubmit).isShown());

        // with all three photos on the server, the VIP icon now shows the status
        center.getView().findViewById(R.id.user_center_user_vip).performClick();
        // This time the icon starts CoachAuthStatusActivity directly, and its status extra is N.
        Intent next = Host.runUntilStarted(10000);
        assertEquals(CoachAuthStatusActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("N", next.getStringExtra("status"));
    }

    @Test
    public void approvalShowsTheVipBadgeAndRefusalItsReason() throws Exception {
        // Kept so its id can be sent with the review notice.
        UserInfo coach = Ui.account("secret1");
        submitted(Account.loggedIn(coach.getUsername(), "secret1"));

        // Ui.server turns the path into query keys: this call posts
        // g=android&m=coach_auth&a=review_notify&coach_id=<id>&status=Y.
        Ui.server("coach_auth/review_notify", "coach_id", coach.getId(), "status", "Y");
        // the next start logs in again
        Host.app().setLoginUser(null);
        // mineTab builds a new main screen and opens tab 3, so the user centre loads the approved
        // state afresh.
        View mine = Account.mineTab().getView();
        ImageView vip = (ImageView) mine.findViewById(R.id.user_center_user_vip);
        // The icon is checked by the resource its drawable was created from, user_vip_sel.
        assertEquals(R.drawable.user_vip_sel, shadowOf(vip.getDrawable()).getCreatedFromResId());
        vip.performClick();
        Activity status = Host.open(Host.runUntilStarted(10000));
        assertEquals("恭喜实名认证通过", Ui.text(status, R.id.tv_auth_tips));

        // A refusal with a reason; Ui.server URL-encodes the Chinese text as UTF-8.
        Ui.server("coach_auth/review_notify", "coach_id", coach.getId(), "status", "X", "reason", "证件照片不清晰");
        // The same icon view is tapped again, without a restart, and the status screen now shows
        // the reason and the resubmit row.
        vip.performClick();
        status = Host.open(Host.runUntilStarted(10000));
        assertEquals("原因：证件照片不清晰", Ui.text(status, R.id.tv_auth_reason));
        assertTrue(status.findViewById(R.id.ll_resubmit).isShown());
    }

    @Test
    public void nextNeedsAllThreePhotos() throws Exception {
        // Logs in on the login screen and opens the edit screen directly, bypassing the user
        // centre.
        Account.logIn(Ui.open(ActivityLogin.class), Ui.account("secret1").getUsername(), "secret1");
        CoachAuthEditActivity edit = Ui.open(CoachAuthEditActivity.class);
        Host.run(2000);
        photo(edit, R.id.card_img1);
        edit.findViewById(R.id.ll_btn_next).performClick();
        assertEquals("请先上传相关证件照片", Ui.toast());
        // Nothing may start within 500 ms of the refused tap.
        assertNull(Host.runUntilStarted(500));
    }

    /** The user taps a photo slot, picks a picture from the gallery and crops it; the app uploads the result. */
    static void photo(CoachAuthEditActivity edit, int slot) throws Exception {
        edit.findViewById(slot).performClick();
        // The tap shows a choice list; the gallery row is tapped by its text in the topmost
        // window.
        Ui.pick("从图库选择");
        File picked = File.createTempFile("picked", ".jpg");
        // A real 64x48 JPEG on disk, so the app reads an actual image from the returned URI.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        Intent pick = Host.runUntilStarted(1000);
        // Answers the gallery intent the way a gallery app would, with the file's URI as data.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Gives the result handling time to start the crop intent read on the next line.
        Host.run(200);
        // the cropper writes its result where the app asked
        Intent crop = Host.runUntilStarted(1000);
        File out = new File(Uri.parse(ImageUtils.CROP_TEMP_FILE).getPath());
        // The constant is parsed as a URI, and the image is written to its file path.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
        // The result intent is empty, because the cropped image is already in that file.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Gives the upload of the cropped photo time to finish before the next slot or the next
        // button.
        Host.run(1500);
    }
}
