/*
 * Tests the second-hand car flows. A coach publishes a car with a photo through
 * SecondCarCompileActivity. A buyer favourites and consults a car, removes a favourite, and sees
 * the results in the favourites and consult lists. A seller takes a car off sale with a reason.
 * The price is checked, and the edit form is refilled from a stored car. sellerCar publishes
 * directly through SecondCarAddAsyncTask, and buyersView then registers another user who opens
 * that car from SecondCarActivity. Each model gets a System.nanoTime suffix so Coach.row and
 * Coach.index find the test's own row.
 */
package com.melsatec.roadexame.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.asynctask.http.SecondCarAddAsyncTask;
import com.melsatec.roadexame.bean.SecondCarBean;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.ui.activity.ConsultActivity;
import com.melsatec.roadexame.ui.activity.FavoritesActivity;
import com.melsatec.roadexame.ui.activity.MySecondCarActivity;
import com.melsatec.roadexame.ui.activity.SecondCarActivity;
import com.melsatec.roadexame.ui.activity.SecondCarCompileActivity;
import com.melsatec.roadexame.util.UUIDTool;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/** Job 39: second-hand cars. */
@RunWith(RobolectricTestRunner.class)
public class SecondCarTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    @Test
    public void coachPublishesCarWithPhotoAndFindsItInTheList() throws Exception {
        Activity main = Coach.main();
        Ui.register();
        Ui.tab(main, 2);
        Activity cars = Ui.follow(main, R.id.rl_second_car);
        Activity edit = Ui.follow(cars, R.id.tv_compile);
        // The nanoTime suffix makes the model unique, so the row lookup at the end finds exactly
        // this car.
        String model = "捷达" + System.nanoTime();
        ((EditText) edit.findViewById(R.id.et_car_type)).setText(model);
        ((EditText) edit.findViewById(R.id.et_price)).setText("4");
        ((EditText) edit.findViewById(R.id.et_mileage)).setText("12");
        // The manufacture date is set through the latest dialog via Coach.pickDate. The city is
        // then picked from a separate list screen and handed back to the form.
        edit.findViewById(R.id.rl_manufacture_date).performClick();
        Calendar made = Calendar.getInstance();
        made.set(2016, Calendar.MAY, 1);
        Coach.pickDate(ShadowDialog.getLatestDialog(), made);
        Activity city = Ui.follow(edit, R.id.rl_car_area);
        // Item 11 of the city list is the area later asserted as 长沙.
        shadowOf((ListView) city.findViewById(R.id.pick_list)).performItemClick(11);
        Ui.handBack(city, edit);
        Host.run(500);
        // The header's right button submits step one. ll_process_2 becoming visible shows the form
        // has moved on to the photo step.
        edit.findViewById(R.id.setting_head_right_btn).performClick();
        Host.run(2000);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_process_2).getVisibility());

        edit.findViewById(R.id.car_img1).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        Host.run(200);
        // Item 1 of the single-select dialog starts an ACTION_PICK gallery intent; the photo is
        // answered to that intent below.
        shadowOf((ListView) pick.findViewById(R.id.single_select_list)).performItemClick(1);
        Intent gallery = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A real 64 by 48 JPEG is written to external storage and returned as the gallery result,
        // so the upload has an actual image to send.
        File photo = new File(Environment.getExternalStorageDirectory(), "car.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Host.run(3000);
        // The next button must start SecondCarActivity within 3000 ms. That screen is then opened
        // to find the published car.
        edit.findViewById(R.id.ll_btn_next).performClick();
        Intent next = Host.runUntilStarted(3000);
        assertEquals(SecondCarActivity.class.getName(), next.getComponent().getClassName());

        Activity list = Host.open(next);
        Host.run(2000);
        SecondCarBean car = Coach.row((ListView) list.findViewById(R.id.android_list), model);
        assertEquals("长沙", car.getCar_area());
        // The stored image path comes back beginning with /uploads/car/.
        assertTrue(car.getCar_img1(), car.getCar_img1().startsWith("/uploads/car/"));
    }

    /** A seller who publishes a car of that model through the app's upload task; the seller stays logged in. */
    static SecondCarBean sellerCar(String model) {
        // The seller's id is parsed with Integer.parseInt for coach_id, so it must be numeric.
        UserInfo seller = Ui.register();
        SecondCarBean car = new SecondCarBean();
        car.setSecond_id(UUIDTool.getUUID());
        car.setCar_type(model);
        car.setPrice("5");
        car.setManufacture_date("2015-01");
        car.setMileage("8");
        car.setCar_area("长沙");
        car.setCar_area_code("158");
        car.setAttachment("行驶证");
        car.setCoach_id(Integer.parseInt(seller.getId()));
        car.setMobile(seller.getPhone());
        Ui.answer(new SecondCarAddAsyncTask(Host.app(), car));
        // The bean is returned so callers can compare its second_id with what the lists show.
        return car;
    }

    /** A new buyer taps the car with this model in the second-hand car list; its details screen. */
    private static Activity buyersView(String model) {
        Ui.register();
        Activity cars = Robolectric.buildActivity(SecondCarActivity.class).setup().get();
        Host.run(2000);
        ListView list = (ListView) cars.findViewById(R.id.android_list);
        // Coach.index gives the list position of the model's row. The started details intent is
        // awaited for up to 2000 ms and then opened.
        shadowOf(list).performItemClick(Coach.index(list, model));
        Activity details = Host.open(Host.runUntilStarted(2000));
        Host.run(1000);
        return details;
    }

    @Test
    public void buyerFavouritesAndConsultsACarAndFindsItUnderBoth() {
        String model = "桑塔纳" + System.nanoTime();
        SecondCarBean car = sellerCar(model);
        Activity details = buyersView(model);
        // Before favouriting, btn_compile reads 收藏, and clicking it toasts 收藏成功！.
        assertEquals("收藏", ((TextView) details.findViewById(R.id.btn_compile)).getText().toString());
        details.findViewById(R.id.btn_compile).performClick();
        Host.run(1500);
        assertEquals("收藏成功！", Ui.toast());
        // On the buyer's details screen, btn_del is the action whose result is checked in
        // ConsultActivity below.
        details.findViewById(R.id.btn_del).performClick();
        Host.run(1500);

        Activity favs = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        Host.run(1500);
        // The favourite listed for this model carries the seller's second_id.
        assertEquals(car.getSecond_id(), Coach.row((ListView) favs.findViewById(R.id.android_list), model).getSecond_id());
        Activity asked = Robolectric.buildActivity(ConsultActivity.class).setup().get();
        Host.run(1500);
        assertEquals("长沙", Coach.row((ListView) asked.findViewById(R.id.android_list), model).getCar_area());
    }

    @Test
    public void removedFavouriteIsGoneFromTheList() {
        String model = "捷达" + System.nanoTime();
        sellerCar(model);
        buyersView(model).findViewById(R.id.btn_compile).performClick();
        Host.run(1500);

        Activity favs = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        Host.run(1500);
        ListView favList = (ListView) favs.findViewById(R.id.android_list);
        shadowOf(favList).performItemClick(Coach.index(favList, model));
        Activity details = Host.open(Host.runUntilStarted(2000));
        Host.run(1000);
        // Opened from favourites, the same button reads 取消收藏, and clicking it toasts 删除成功！.
        assertEquals("取消收藏", ((TextView) details.findViewById(R.id.btn_compile)).getText().toString());
        details.findViewById(R.id.btn_compile).performClick();
        Host.run(1500);
        assertEquals("删除成功！", Ui.toast());
        // Returning to favs lets the list reload, and an index of -1 means the model is no longer
        // listed.
        Ui.handBack(details, favs);
        Host.run(1500);
        assertEquals(-1, Coach.index(favList, model));
    }

    @Test
    public void sellerTakesHisCarOffSaleWithAReason() {
        String model = "夏利" + System.nanoTime();
        sellerCar(model);
        Activity mine = Robolectric.buildActivity(MySecondCarActivity.class).setup().get();
        Host.run(1500);
        ListView list = (ListView) mine.findViewById(R.id.android_list);
        shadowOf(list).performItemClick(Coach.index(list, model));
        Activity details = Host.open(Host.runUntilStarted(2000));
        Host.run(1000);
        details.findViewById(R.id.btn_del).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        // Confirming before a reason is chosen only toasts 未选择下架原因！ and leaves the dialog open.
        reason.findViewById(R.id.btn_no).performClick();
        assertEquals("未选择下架原因！", Ui.toast());
        reason.findViewById(R.id.bt_dropdown).performClick();
        Host.run(200);
        // The dropdown's popup content is the reasons list. Item 0 is chosen before confirming
        // again.
        ListView reasons = (ListView) shadowOf(Host.app()).getLatestPopupWindow().getContentView();
        shadowOf(reasons).performItemClick(0);
        reason.findViewById(R.id.btn_no).performClick();
        Host.run(2000);
        assertTrue(details.isFinishing());
        // A successful take-down finishes details with RESULT_OK, and the car disappears from the
        // public list.
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());

        Activity cars = Robolectric.buildActivity(SecondCarActivity.class).setup().get();
        Host.run(2000);
        assertEquals(-1, Coach.index((ListView) cars.findViewById(R.id.android_list), model));
    }

    @Test
    public void priceMustBeAWholeNumber() {
        Ui.register();
        Activity edit = Robolectric.buildActivity(SecondCarCompileActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.et_car_type)).setText("宝来");
        ((EditText) edit.findViewById(R.id.et_price)).setText("3.5");
        edit.findViewById(R.id.setting_head_right_btn).performClick();
        Host.run(500);
        assertEquals("价格只能是数字", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, edit.findViewById(R.id.ll_process_2).getVisibility());
    }

    /** The seller opens his manual, natural-gas car for editing; the form shows what he published. */
    @Test
    public void editFormShowsTheCarsGearboxAndFuel() {
        Ui.register();
        SecondCarBean car = new SecondCarBean();
        car.setSecond_id(UUIDTool.getUUID());
        car.setCar_type("五菱");
        car.setFuel_type("天然气");
        car.setGear_box_type("手动");
        // The Type extra SecondCarDetails together with the bean make the form fill itself from
        // that car.
        Intent i = new Intent(Host.app(), SecondCarCompileActivity.class).putExtra("Type", "SecondCarDetails").putExtra("SecondCarBean", car);
        Activity edit = Robolectric.buildActivity(SecondCarCompileActivity.class, i).setup().get();
        RadioGroup gear = edit.findViewById(R.id.rg_gear_box_type);
        assertEquals("手动", ((RadioButton) edit.findViewById(gear.getCheckedRadioButtonId())).getText().toString());
        // fuel_type_2 is the radio button checked for the fuel 天然气.
        assertTrue(((RadioButton) edit.findViewById(R.id.fuel_type_2)).isChecked());
    }
}
