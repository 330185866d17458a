package com.melsatec.roadexame.coins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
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
        Shop.wipe();
    }

    @Test
    public void coachTabAsksForCardThenPublishesLimitedOffer() {
        Shop.login();
        Shop.city(11);
        ActivityController<MainActivity> main = coachTab();
        assertEquals("未填写招生名片", Shop.text(ShadowDialog.getLatestDialog(), R.id.dialog_generic_htv_title));
        Shop.dialogClick(R.id.dialog_generic_btn_button2);
        Activity edit = Host.open(Host.runUntilStarted(5000));
        assertTrue(edit instanceof CoachCardCompileActivity);
        Host.run(2000);
        Shop.fillCard(edit, "赵教练");
        Shop.follow(edit.findViewById(R.id.btn_jl_save), 10000);
        main.pause().resume();
        Host.run(2000);

        Activity free = Shop.follow(main.get().findViewById(R.id.ll_limit_time), 10000);
        assertTrue(free instanceof FreeLearnActivity);
        assertEquals("限时优惠", Shop.text(free, R.id.calendar_top_title));
        LimitTimeActivity form = (LimitTimeActivity) Shop.follow(free, R.id.btn_mfsx_add);
        Shop.type(form, R.id.et_original_price, "3000");
        Shop.type(form, R.id.et_coupon_price, "2600");
        Shop.type(form, R.id.et_intro, "包接送");
        form.findViewById(R.id.bt_coupon_project2).performClick();
        form.findViewById(R.id.bt_class_type4).performClick();
        Activity details = Shop.follow(form.findViewById(R.id.ll_limit_save), 10000);
        assertEquals("保存成功！", Shop.toast());
        Host.run(2000);
        assertEquals("2600|3000|培训费|VIP班|赵教练|城东驾校", Shop.text(details, R.id.tv_coupon_price) + "|"
                + Shop.text(details, R.id.tv_original_price) + "|" + Shop.text(details, R.id.tv_coupon_project) + "|"
                + Shop.text(details, R.id.tv_class_type) + "|" + Shop.text(details, R.id.tv_limit_name) + "|"
                + Shop.text(details, R.id.tv_limit_school));
        String today = DateUtil.getFormatDate("yyyy-MM-dd");
        // one month, the default term
        assertTrue(Shop.text(details, R.id.tv_time_range), Shop.text(details, R.id.tv_time_range).startsWith(today)
                && Shop.text(details, R.id.tv_time_range).endsWith("到" + DateUtil.getMonthDateObj(today, 1)));
        details.findViewById(R.id.ll_limit_share).performClick();
        Host.run(1500);
        assertTrue(Shop.shares(), Shop.shares().contains("platform="));
        Activity list = Shop.follow(details, R.id.ll_limit_list);
        Host.run(2000);
        assertEquals(1, ((ListView) list.findViewById(R.id.lv_recruit)).getAdapter().getCount());

        // published: the tab now opens the offer itself
        Activity again = Shop.follow(main.get().findViewById(R.id.ll_limit_time), 10000);
        assertTrue(again instanceof LimitTimeDetailsActivity);
        assertEquals("2600", Shop.text(again, R.id.tv_coupon_price));
    }

    @Test
    public void freeTrialAndCouponFromCoachTab() {
        Shop.login();
        Shop.city(11);
        card("钱教练");
        ActivityController<MainActivity> main = coachTab();
        Activity free = Shop.follow(main.get().findViewById(R.id.ll_free_learn), 10000);
        Activity form = Shop.follow(free, R.id.btn_mfsx_add);
        form.findViewById(R.id.ll_free_save).performClick();
        assertEquals("请输入试学名额！", Shop.toast());
        Shop.type(form, R.id.et_free_count, "5");
        Shop.type(form, R.id.et_free_details, "周末可试学两小时");
        Activity details = Shop.follow(form.findViewById(R.id.ll_free_save), 10000);
        Host.run(1500);
        assertEquals("免费试学|仅限5个名额|周末可试学两小时|钱教练", Shop.text(details, R.id.calendar_top_title) + "|"
                + Shop.text(details, R.id.tv_free_num) + "|" + Shop.text(details, R.id.tv_free_detail) + "|"
                + Shop.text(details, R.id.tv_limit_name));
        Activity list = Shop.follow(details, R.id.ll_limit_list);
        Host.run(2000);
        assertEquals(1, ((ListView) list.findViewById(R.id.lv_recruit)).getAdapter().getCount());

        Activity coupon = Shop.follow(main.get().findViewById(R.id.ll_recruit_coupon), 10000);
        Host.run(1500);
        Shop.type(coupon, R.id.et_coupon_je, "600");
        Shop.type(coupon, R.id.et_coupon_sl, "10");
        coupon.findViewById(R.id.btn_coupon_ok).performClick();
        assertEquals("优惠券金额不能超过500！", Shop.toast());
        Shop.type(coupon, R.id.et_coupon_je, "100");
        Activity cou = Shop.follow(coupon.findViewById(R.id.btn_coupon_ok), 10000);
        assertEquals("100元|10张优惠券", Shop.text(cou, R.id.tv_money) + "|" + Shop.text(cou, R.id.tv_details));
        cou.findViewById(R.id.ll_coupon_share).performClick();
        Host.run(1500);
        assertTrue(Shop.shares(), Shop.shares().contains("platform="));
        // the coupon is in force: the tab opens it directly
        assertTrue(Shop.follow(main.get().findViewById(R.id.ll_recruit_coupon), 10000)
                instanceof com.melsatec.roadexame.ui.activity.RecruitStuCouActivity);
    }

    @Test
    public void offersNeedACardAndValidPricesAndCanBeWithdrawn() {
        Shop.login();
        Activity coupon = Shop.open(com.melsatec.roadexame.ui.activity.RecruitStuCouponActivity.class);
        Host.run(1500);
        assertEquals("请先编辑招生名片信息！", Shop.toast());
        Shop.type(coupon, R.id.et_coupon_je, "100");
        Shop.type(coupon, R.id.et_coupon_sl, "10");
        coupon.findViewById(R.id.btn_coupon_ok).performClick();
        assertEquals("请先填写招生名片信息！", Shop.toast());

        Shop.city(11);
        card("孙教练");
        LimitTimeActivity form = Shop.open(LimitTimeActivity.class);
        Shop.type(form, R.id.et_original_price, "3000");
        Shop.type(form, R.id.et_coupon_price, "3200");
        Shop.type(form, R.id.et_intro, "包接送");
        form.findViewById(R.id.ll_limit_save).performClick();
        assertEquals("优惠价不能大于原价！", Shop.toast());
        Shop.type(form, R.id.et_coupon_price, "2800");
        form.findViewById(R.id.ll_limit_save).performClick();
        assertEquals("请选择优惠包含项目！", Shop.toast());
        form.findViewById(R.id.bt_coupon_project5).performClick();
        form.findViewById(R.id.bt_class_type5).performClick();
        Activity details = Shop.follow(form.findViewById(R.id.ll_limit_save), 10000);
        Host.run(1500);
        details.findViewById(R.id.ll_limit_compile).performClick();
        Shop.dialogClick(R.id.pop_ok);
        Activity again = Host.open(Host.runUntilStarted(5000));
        assertTrue(again instanceof LimitTimeActivity);
        ActivityController<MainActivity> main = coachTab();
        assertTrue(Shop.follow(main.get().findViewById(R.id.ll_limit_time), 10000) instanceof FreeLearnActivity);
    }

    /** Fills and saves the coach card in the card editor. */
    static void card(String name) {
        CoachCardCompileActivity edit = Shop.open(CoachCardCompileActivity.class);
        Host.run(2000);
        Shop.fillCard(edit, name);
        Shop.follow(edit.findViewById(R.id.btn_jl_save), 10000);
    }

    /** The main screen on the coach tab (T1). */
    static ActivityController<MainActivity> coachTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.run(1000);
        ((RadioGroup) main.get().findViewById(R.id.main_menu_radio)).getChildAt(1).performClick();
        Host.run(2000);
        return main;
    }
}
