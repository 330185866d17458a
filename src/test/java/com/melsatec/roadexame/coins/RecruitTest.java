/*
 * Covers the recruiting offers reached from the coach tab of the main screen: a limited-time
 * offer, a free trial and a student coupon. The tests save a coach card first, through card or the
 * card editor; the third test also shows the coupon form refusing to work without one. coachTab
 * builds the main screen and taps the second entry of its bottom radio group. Once an offer is
 * published or in force, the tab's entry opens that offer directly; after it is withdrawn, the
 * entry leads to the publishing screens again. Shares are checked through Shop.shares.
 */
package com.melsatec.roadexame.coins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.ui.activity.CoachCardCompileActivity;
import com.melsatec.roadexame.ui.activity.FreeLearnActivity;
import com.melsatec.roadexame.ui.activity.LimitTimeActivity;
import com.melsatec.roadexame.ui.activity.LimitTimeDetailsActivity;
import com.melsatec.roadexame.ui.activity.MainActivity;
import com.melsatec.roadexame.util.DateUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 35: recruiting promotions from the coach tab: a limited-time offer, its share and its list. */
@RunWith(RobolectricTestRunner.class)
public class RecruitTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    @Test
    public void coachTabAsksForCardThenPublishesLimitedOffer() {
        Ui.register();
        Shop.city(11);
        ActivityController<MainActivity> main = coachTab();
        // Without a saved card, the coach tab shows a dialog titled 未填写招生名片.
        assertEquals("未填写招生名片", Ui.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_generic_htv_title));
        Ui.dialogClick(R.id.dialog_generic_btn_button2);
        // The dialog's second button starts the card editor; the started intent is then opened as
        // an activity.
        Activity edit = Host.open(Host.runUntilStarted(5000));
        assertTrue(edit instanceof CoachCardCompileActivity);
        Host.run(2000);
        Shop.fillCard(edit, "赵教练");
        Ui.follow(edit, R.id.btn_jl_save);
        // The tab is paused and resumed after the card is saved, and only then is the offer entry
        // tapped, which leads to FreeLearnActivity.
        main.pause().resume();
        Host.run(2000);

        Activity free = Ui.follow(main.get(), R.id.ll_limit_time);
        assertTrue(free instanceof FreeLearnActivity);
        assertEquals("限时优惠", Ui.text(free, R.id.calendar_top_title));
        LimitTimeActivity form = (LimitTimeActivity) Ui.follow(free, R.id.btn_mfsx_add);
        Ui.type(form, R.id.et_original_price, "3000");
        Ui.type(form, R.id.et_coupon_price, "2600");
        Ui.type(form, R.id.et_intro, "包接送");
        // bt_coupon_project2 and bt_class_type4 give the 培训费 and VIP班 asserted on the details
        // screen.
        form.findViewById(R.id.bt_coupon_project2).performClick();
        form.findViewById(R.id.bt_class_type4).performClick();
        Activity details = Ui.follow(form, R.id.ll_limit_save);
        assertEquals("保存成功！", Ui.toast());
        Host.run(2000);
        // Six fields are joined with | so that one assert checks the prices 2600 and 3000, the
        // project, the class type, and the coach name and school taken from the card.
        assertEquals("2600|3000|培训费|VIP班|赵教练|城东驾校", Ui.text(details, R.id.tv_coupon_price) + "|"
                + Ui.text(details, R.id.tv_original_price) + "|" + Ui.text(details, R.id.tv_coupon_project) + "|"
                + Ui.text(details, R.id.tv_class_type) + "|" + Ui.text(details, R.id.tv_limit_name) + "|"
                + Ui.text(details, R.id.tv_limit_school));
        String today = DateUtil.getFormatDate("yyyy-MM-dd");
        // one month, the default term
        assertTrue(Ui.text(details, R.id.tv_time_range), Ui.text(details, R.id.tv_time_range).startsWith(today)
                && Ui.text(details, R.id.tv_time_range).endsWith("到" + DateUtil.getMonthDateObj(today, 1)));
        details.findViewById(R.id.ll_limit_share).performClick();
        Host.run(1500);
        assertTrue(Shop.shares(), Shop.shares().contains("platform="));
        Activity list = Ui.follow(details, R.id.ll_limit_list);
        Host.run(2000);
        // One published offer must give exactly one row in the recruit list.
        assertEquals(1, ((ListView) list.findViewById(R.id.lv_recruit)).getAdapter().getCount());

        // published: the tab now opens the offer itself
        Activity again = Ui.follow(main.get(), R.id.ll_limit_time);
        // With an offer published, the same entry skips the free-learn list and opens the offer's
        // details, which show its price of 2600.
        assertTrue(again instanceof LimitTimeDetailsActivity);
        assertEquals("2600", Ui.text(again, R.id.tv_coupon_price));
    }

    @Test
    public void freeTrialAndCouponFromCoachTab() {
        Ui.register();
        Shop.city(11);
        card("钱教练");
        ActivityController<MainActivity> main = coachTab();
        Activity free = Ui.follow(main.get(), R.id.ll_free_learn);
        Activity form = Ui.follow(free, R.id.btn_mfsx_add);
        form.findViewById(R.id.ll_free_save).performClick();
        // Saving a free trial without a place count is refused with a toast asking for the count.
        assertEquals("请输入试学名额！", Ui.toast());
        Ui.type(form, R.id.et_free_count, "5");
        Ui.type(form, R.id.et_free_details, "周末可试学两小时");
        Activity details = Ui.follow(form, R.id.ll_free_save);
        Host.run(1500);
        // The count of 5 is shown as 仅限5个名额.
        assertEquals("免费试学|仅限5个名额|周末可试学两小时|钱教练", Ui.text(details, R.id.calendar_top_title) + "|"
                + Ui.text(details, R.id.tv_free_num) + "|" + Ui.text(details, R.id.tv_free_detail) + "|"
                + Ui.text(details, R.id.tv_limit_name));
        Activity list = Ui.follow(details, R.id.ll_limit_list);
        Host.run(2000);
        assertEquals(1, ((ListView) list.findViewById(R.id.lv_recruit)).getAdapter().getCount());

        Activity coupon = Ui.follow(main.get(), R.id.ll_recruit_coupon);
        Host.run(1500);
        Ui.type(coupon, R.id.et_coupon_je, "600");
        Ui.type(coupon, R.id.et_coupon_sl, "10");
        coupon.findViewById(R.id.btn_coupon_ok).performClick();
        // 600 exceeds the coupon cap of 500 and is refused; 100 is then accepted.
        assertEquals("优惠券金额不能超过500！", Ui.toast());
        Ui.type(coupon, R.id.et_coupon_je, "100");
        Activity cou = Ui.follow(coupon, R.id.btn_coupon_ok);
        // Amount 100 and count 10 are shown as 100元 and 10张优惠券.
        assertEquals("100元|10张优惠券", Ui.text(cou, R.id.tv_money) + "|" + Ui.text(cou, R.id.tv_details));
        cou.findViewById(R.id.ll_coupon_share).performClick();
        Host.run(1500);
        assertTrue(Shop.shares(), Shop.shares().contains("platform="));
        // the coupon is in force: the tab opens it directly
        assertTrue(Ui.follow(main.get(), R.id.ll_recruit_coupon)
                instanceof com.melsatec.roadexame.ui.activity.RecruitStuCouActivity);
    }

    @Test
    public void offersNeedACardAndValidPricesAndCanBeWithdrawn() {
        Ui.register();
        Activity coupon = Ui.open(com.melsatec.roadexame.ui.activity.RecruitStuCouponActivity.class);
        Host.run(1500);
        // Without a card, opening the coupon screen toasts at once, and its OK button is refused
        // again below even with valid amounts.
        assertEquals("请先编辑招生名片信息！", Ui.toast());
        Ui.type(coupon, R.id.et_coupon_je, "100");
        Ui.type(coupon, R.id.et_coupon_sl, "10");
        coupon.findViewById(R.id.btn_coupon_ok).performClick();
        assertEquals("请先填写招生名片信息！", Ui.toast());

        Shop.city(11);
        card("孙教练");
        LimitTimeActivity form = Ui.open(LimitTimeActivity.class);
        Ui.type(form, R.id.et_original_price, "3000");
        Ui.type(form, R.id.et_coupon_price, "3200");
        Ui.type(form, R.id.et_intro, "包接送");
        form.findViewById(R.id.ll_limit_save).performClick();
        // A coupon price of 3200 above the original 3000 is refused first; with 2800 the missing
        // project choice is reported next.
        assertEquals("优惠价不能大于原价！", Ui.toast());
        Ui.type(form, R.id.et_coupon_price, "2800");
        form.findViewById(R.id.ll_limit_save).performClick();
        assertEquals("请选择优惠包含项目！", Ui.toast());
        form.findViewById(R.id.bt_coupon_project5).performClick();
        form.findViewById(R.id.bt_class_type5).performClick();
        Activity details = Ui.follow(form, R.id.ll_limit_save);
        Host.run(1500);
        details.findViewById(R.id.ll_limit_compile).performClick();
        // After the edit is confirmed, the form opens again and the tab's entry falls back to
        // FreeLearnActivity, so the published offer no longer counts.
        Ui.dialogClick(R.id.pop_ok);
        Activity again = Host.open(Host.runUntilStarted(5000));
        assertTrue(again instanceof LimitTimeActivity);
        ActivityController<MainActivity> main = coachTab();
        assertTrue(Ui.follow(main.get(), R.id.ll_limit_time) instanceof FreeLearnActivity);
    }

    @Test
    public void offerSavedFromItsPreviewCanBeDeleted() {
        Ui.register();
        Shop.city(11);
        card("周教练");
        LimitTimeActivity form = Ui.open(LimitTimeActivity.class);
        Ui.type(form, R.id.et_original_price, "3000");
        Ui.type(form, R.id.et_coupon_price, "2700");
        Ui.type(form, R.id.et_intro, "包接送");
        form.findViewById(R.id.bt_coupon_project2).performClick();
        form.findViewById(R.id.bt_class_type4).performClick();
        Activity preview = Ui.follow(form, R.id.ll_limit_look);
        // Saving from the preview also stores the offer, with the same 保存成功！ toast as saving from
        // the form.
        preview.findViewById(R.id.tv_limit_save).performClick();
        Host.run(1500);
        assertEquals("保存成功！", Ui.toast());
        preview.findViewById(R.id.ll_limit_compile).performClick();
        Ui.dialogClick(R.id.pop_ok);
        Host.run(2000);
        // Robolectric's queue of started activities is emptied, so leftover starts are not taken
        // for the screen the coach tab opens next.
        shadowOf(Host.app()).clearNextStartedActivities();
        // withdrawn: the coach tab offers to publish a new one
        assertEquals(FreeLearnActivity.class, Ui.follow(coachTab().get(), R.id.ll_limit_time).getClass());
    }

    /** Fills and saves the coach card in the card editor. */
    static void card(String name) {
        CoachCardCompileActivity edit = Ui.open(CoachCardCompileActivity.class);
        Host.run(2000);
        Shop.fillCard(edit, name);
        // Saving is the last step, so callers go on with a stored card.
        Ui.follow(edit, R.id.btn_jl_save);
    }

    /** The main screen on the coach tab (T1). */
    static ActivityController<MainActivity> coachTab() {
        // setup creates, starts and resumes the main screen before the tab is chosen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.run(1000);
        ((RadioGroup) main.get().findViewById(R.id.main_menu_radio)).getChildAt(1).performClick();
        // The click above selects the child at index 1 of main_menu_radio; the tests then read
        // their dialogs and entries from that tab.
        Host.run(2000);
        return main;
    }
}
