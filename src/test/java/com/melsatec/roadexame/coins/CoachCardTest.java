/*
 * Drives the coach business card through its screens under Robolectric, with a fresh registered
 * user per test and the @After hook wiping the app's data so no card, class or coupon carries
 * over. The first test builds a card with one class type and one coupon, then checks the preview,
 * the logged share and the share reward in the coin history. The second checks the editor's phone
 * and pass-rate rules and editing and deleting a class row. The third checks that a decimal price
 * is refused. The row helper builds the single list row so the buttons inside it can be clicked.
 */
package com.melsatec.roadexame.coins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.ui.activity.ClassSizeActivity;
import com.melsatec.roadexame.ui.activity.CoachCardActivity;
import com.melsatec.roadexame.ui.activity.CoachCardCompileActivity;
import com.melsatec.roadexame.ui.activity.CoachCardViewActivity;
import com.melsatec.roadexame.ui.activity.EarnCoinsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 34: the coach business card with class types and a coupon, previewed and shared. */
@RunWith(RobolectricTestRunner.class)
public class CoachCardTest {
    @After
    public void wipe() {
        // Runs after every test, failed ones included, so each test starts with no user or saved
        // card.
        Host.wipeData();
    }

    @Test
    public void fillCardWithClassAndCouponThenPreviewAndShare() {
        Ui.register();
        // The city is picked before any card screen opens; the school later chosen through
        // fillCard is expected to be 城东驾校.
        Shop.city(11);
        CoachCardActivity home = Ui.open(CoachCardActivity.class);
        Host.run(1500);
        // Sharing before any card is saved must be refused with a toast asking the user to edit
        // the card first.
        home.findViewById(R.id.lyt_view_share).performClick();
        assertEquals("请先进行名片编辑！", Ui.toast());
        CoachCardCompileActivity edit = (CoachCardCompileActivity) Ui.follow(home, R.id.ll_card_compile);
        Host.run(2000);

        ClassSizeActivity cls = (ClassSizeActivity) Ui.follow(edit, R.id.tv_class_add);
        Ui.type(cls, R.id.et_class_bx, "VIP班");
        Ui.type(cls, R.id.et_class_jg, "4000");
        cls.findViewById(R.id.btn_bx_re3).performClick();
        cls.findViewById(R.id.tv_class_cx).performClick();
        Ui.dialogClick(R.id.dialog_zsmp_ok);
        // After the dialog's OK the class-kind field must read A1.
        assertEquals("A1", Ui.text(cls, R.id.tv_class_cx));
        cls.findViewById(R.id.btn_bx_save).performClick();
        Host.run(1500);
        Ui.handBack(cls, edit);
        Host.run(1500);
        // Exactly one class type in the editor's list proves that the save on the class screen
        // reached the editor after the hand-back.
        assertEquals(1, ((ListView) edit.findViewById(R.id.lv_class_type)).getAdapter().getCount());

        Activity coupon = Ui.follow(edit, R.id.tv_coupon_add);
        Ui.type(coupon, R.id.et_class_amount, "200");
        Ui.type(coupon, R.id.et_class_number, "50");
        coupon.findViewById(R.id.btn_yhq_cou1).performClick();
        coupon.findViewById(R.id.btn_yhq_ok).performClick();
        Host.run(1500);
        Ui.handBack(coupon, edit);
        Host.run(1500);
        // Same check for the coupon: amount 200 and count 50 must give one coupon row.
        assertEquals(1, ((ListView) edit.findViewById(R.id.lv_coupon)).getAdapter().getCount());

        Shop.fillCard(edit, "李教练");
        edit.findViewById(R.id.btn_feature1).performClick();
        CoachCardViewActivity view = (CoachCardViewActivity) Ui.follow(edit, R.id.btn_jl_save);
        Host.run(2000);
        assertEquals("李教练", Ui.text(view, R.id.tv_coachname));
        assertEquals("城东驾校", Ui.text(view, R.id.tv_school));
        // The preview must carry the one class and one coupon saved in the editor, not only the
        // name and school.
        assertEquals(1, ((ListView) view.findViewById(R.id.lv_class_type)).getAdapter().getCount());
        assertEquals(1, ((ListView) view.findViewById(R.id.lv_coupon)).getAdapter().getCount());
        view.findViewById(R.id.ll_coachview_share).performClick();
        Host.run(2000);
        // The share log is passed as the failure message, so a failing run shows what was shared.
        assertTrue(Shop.shares(), Shop.shares().contains("platform="));
        String h = BuyCoinsTest.history(Ui.open(EarnCoinsActivity.class));
        // Sharing the card also earns a share reward, which is read from the coin history of the
        // earn-coins screen.
        assertTrue(h, h.contains("分享奖励"));
    }

    @Test
    public void cardRulesAndClassEditDelete() {
        Ui.register();
        Shop.city(11);
        CoachCardCompileActivity edit = Ui.open(CoachCardCompileActivity.class);
        Host.run(2000);
        Shop.fillCard(edit, "周教练");
        Ui.type(edit, R.id.et_coach_phone, "1380013800");
        edit.findViewById(R.id.btn_jl_save).performClick();
        // 1380013800 has only 10 digits and is refused; the 11-digit 13800138000 below passes.
        assertEquals("手机号码格式不正确！", Ui.toast());
        Ui.type(edit, R.id.et_coach_phone, "13800138000");
        Ui.type(edit, R.id.et_through_rate_sub2, "120");
        edit.findViewById(R.id.btn_jl_save).performClick();
        // A pass rate of 120 exceeds 100 and is refused; 95 is then accepted.
        assertEquals("通过率不能超过100%", Ui.toast());
        Ui.type(edit, R.id.et_through_rate_sub2, "95");
        Ui.follow(edit, R.id.btn_jl_save);

        // the saved card comes back into the editor
        edit = Ui.open(CoachCardCompileActivity.class);
        Host.run(2000);
        // The three values are joined with | so that one assert checks the name, school and rate
        // reloaded from the saved card.
        assertEquals("周教练|城东驾校|95", Ui.text(edit, R.id.et_coach_name) + "|" + Ui.text(edit, R.id.tv_coach_school)
                + "|" + Ui.text(edit, R.id.et_through_rate_sub2));
        ClassSizeActivity cls = (ClassSizeActivity) Ui.follow(edit, R.id.tv_class_add);
        cls.findViewById(R.id.btn_bx_save).performClick();
        // Saving a class with an empty name is refused with a toast asking for the class name.
        assertEquals("请输入班型名称！", Ui.toast());
        Ui.type(cls, R.id.et_class_bx, "普通班");
        Ui.type(cls, R.id.et_class_jg, "3000");
        cls.findViewById(R.id.btn_bx_save).performClick();
        Host.run(1500);
        Ui.handBack(cls, edit);
        Host.run(1500);
        ListView classes = (ListView) edit.findViewById(R.id.lv_class_type);
        // row builds a new row view on each call, so after an edit it shows the adapter's current
        // data; row_btn1 opens the class for editing and row_btn2 deletes it.
        cls = (ClassSizeActivity) Ui.follow(row(classes).findViewById(R.id.row_btn1));
        assertEquals("普通班", Ui.text(cls, R.id.et_class_bx));
        Ui.type(cls, R.id.et_class_jg, "3500");
        cls.findViewById(R.id.btn_bx_save).performClick();
        Host.run(1500);
        Ui.handBack(cls, edit);
        Host.run(1500);
        // The edited price of 3500 comes back formatted with the 元 suffix.
        assertEquals("3500元", ((android.widget.TextView) row(classes).findViewById(R.id.row_value)).getText().toString());
        row(classes).findViewById(R.id.row_btn2).performClick();
        Host.run(2000);
        assertEquals(0, classes.getAdapter().getCount());
    }

    @Test
    public void decimalClassPriceIsRefusedNotCrashing() {
        Ui.register();
        ClassSizeActivity cls = Ui.open(ClassSizeActivity.class);
        Ui.type(cls, R.id.et_class_bx, "VIP班");
        Ui.type(cls, R.id.et_class_jg, "4000.5");
        cls.findViewById(R.id.btn_bx_save).performClick();
        // 4000.5 is not taken as a price; the screen answers with the toast asking for a price
        // instead of failing.
        assertEquals("请输入价格！", Ui.toast());
    }

    static android.view.View row(ListView l) {
        // Exactly one row is asserted first, so every caller works on the only class in the list.
        assertEquals(1, l.getAdapter().getCount());
        // Passing null as the convert view makes the adapter inflate a new row view apart from the
        // ListView's own children.
        return l.getAdapter().getView(0, null, l);
    }
}
