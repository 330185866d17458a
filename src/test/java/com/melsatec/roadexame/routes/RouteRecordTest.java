/*
 * Tests how a route's points are recorded without a login. Each GPS fix is fed in through
 * Road.fix, and tapping a command on the recording screen saves the latest fix as a point of that
 * command. Other tests check the map of numbered markers, name checks, inserting, relocating,
 * deleting and moving points, the prompt on leaving, the route's command settings, the route
 * editor, and the GPS listener of the editor's GPS window. Most tests build on started(), which
 * records one point 起步 at 39.9100, 116.4000.
 */
package com.melsatec.roadexame.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.bean.Line;
import com.melsatec.roadexame.bean.LocRecord;
import com.melsatec.roadexame.dao.RoadMapDao;
import com.melsatec.roadexame.ui.activity.BaiduMapDetailActivity;
import com.melsatec.roadexame.ui.activity.RoadEditActivity;
import com.melsatec.roadexame.ui.activity.RoadListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;

/** Jobs 16 and 18 for the phone's own routes (no login): record a route's points by GPS, see it on the map. */
@RunWith(RobolectricTestRunner.class)
public class RouteRecordTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    /** The recording screen of a new route whose first point, 起步, was taken at a fix. */
    private static Activity started() {
        Host.prepareDevice(39.9087, 116.3975);
        Activity rec = Road.recorder("东门线");
        Road.fix(39.9100, 116.4000);
        Road.command(rec, "起步");
        return rec;
    }

    @Test
    public void gpsFixIsSavedAsPointOfPickedCommand() {
        Activity rec = started();

        // The single point stores the command and the exact coordinates of the fix that came
        // before it.
        List<LocRecord> points = Road.points();
        assertEquals(1, points.size());
        assertEquals("起步", points.get(0).getCmdBean().getName());
        assertEquals(39.9100, points.get(0).getLatitude(), 1e-6);
        assertEquals(116.4000, points.get(0).getLongitude(), 1e-6);
        // The recording screen also lists the point under its command name.
        assertEquals("起步", Road.rowText(rec.findViewById(R.id.command_list), 0));
    }

    @Test
    public void mapShowsNumberedMarkersAndLineOfRecordedPoints() {
        Host.prepareDevice(39.9087, 116.3975);
        Activity rec = Road.recorder("东门线");
        String[] cmds = {"起步", "变更车道", "靠边停车"};
        for (int i = 0; i < cmds.length; i++) {
            // Three fixes 0.001° apart in latitude, 39.910, 39.911 and 39.912, each followed by a
            // command, give three points.
            Road.fix(39.91 + i * 0.001, 116.40);
            Road.command(rec, cmds[i]);
        }
        BaiduMapDetailActivity map = (BaiduMapDetailActivity) Ui.follow(rec, R.id.show_maps);

        List<Overlay> shown = Road.overlays(map);
        int markers = 0;
        for (Overlay o : shown) {
            if (o instanceof Marker) {
                // Markers follow the order of the points, so marker n lies at 39.91 + n × 0.001.
                assertEquals(39.91 + markers * 0.001, ((Marker) o).getPosition().latitude, 1e-6);
                markers++;
            }
        }
        assertEquals(3, markers);
        // three labels and the line through the points
        assertEquals(7, shown.size());
    }

    @Test
    public void routeNameMustBeGivenAndNew() {
        RoadListActivity list = Ui.open(RoadListActivity.class);
        list.findViewById(R.id.btn_roadmap_new).performClick();
        Road.nameRoute(list, "东门线");
        Activity add = Ui.follow(list, R.id.btn_roadmap_new);
        // An empty name is refused with a toast.
        add.findViewById(R.id.tv_ok).performClick();
        assertEquals("请输入路线名", Ui.toast());
        ((TextView) add.findViewById(R.id.et_road_add)).setText("东门线");
        add.findViewById(R.id.tv_ok).performClick();
        Host.run(500);
        // A repeated name is refused as well, so only the first route exists.
        assertEquals("线路名已经存在，请换一个名字", Ui.toast());
        assertEquals(1, RoadMapDao.get(Host.app()).findAllLines().size());
    }

    @Test
    public void nothingIsRecordedBeforeGpsFix() {
        // No fix has been given (and no prepareDevice call either), so the command is refused and
        // no point is saved.
        Activity rec = Road.recorder("东门线");
        Road.command(rec, "起步");
        assertEquals("正在等待GPS定位信号,请稍候.", Ui.toast());
        assertTrue(Road.points().isEmpty());
    }

    @Test
    public void pointsCanBeInsertedRelocatedAndDeleted() {
        Activity rec = started();
        // The second point, 靠边停车, is taken at the same fix as the first.
        Road.command(rec, "靠边停车");
        ListView rows = rec.findViewById(R.id.command_list);

        // Inserting before row 1 puts the new command at index 1 and pushes 靠边停车 to index 2; the
        // insert finishes asynchronously, so the test waits up to 5 s for the count to reach 3.
        Road.longTapRow(rows, 1);
        Ui.pick("插入指令");
        Ui.pick("变更车道");
        assertTrue(Ui.await(() -> rows.getAdapter().getCount() == 3, 5000));
        assertEquals("变更车道", Road.rowText(rows, 1));
        assertEquals("靠边停车", Road.rowText(rows, 2));

        Road.fix(39.9200, 116.4100);
        // Relocating row 0 after a new fix moves it to that fix, 39.9200.
        Road.longTapRow(rows, 0);
        Ui.pick("重新定位");
        Road.tap(R.id.dialog_generic_btn_button2);
        Host.run(500);
        assertEquals(39.9200, Road.points().get(0).getLatitude(), 1e-6);

        // Deleting row 2 leaves two points, both in the store and in the list.
        Road.longTapRow(rows, 2);
        Ui.pick("删除指令");
        Road.tap(R.id.dialog_generic_btn_button2);
        Host.run(500);
        assertEquals(2, Road.points().size());
        assertEquals(2, rows.getAdapter().getCount());
    }

    @Test
    public void pointIsMovedAlongTheDrivingDirection() {
        Host.prepareDevice(39.9087, 116.3975);
        Activity rec = Road.recorder("东门线");
        // Two fixes with rising latitude and a fixed longitude set a driving direction due north.
        Road.fix(39.9100, 116.4000);
        Road.fix(39.9110, 116.4000);
        Road.command(rec, "靠边停车");
        Road.longTapRow((ListView) rec.findViewById(R.id.command_list), 0);
        Ui.pick("设置指令名称及位置");
        Road.tap(R.id.advance_check);
        // 25 is outside the accepted range of 0 to 20 and is refused; 10 is then accepted.
        Road.type(R.id.edt_move, "25");
        Road.tap(R.id.confirm_off);
        assertEquals("请输入0-20内的数字", Ui.toast());
        Road.type(R.id.edt_move, "10");
        // At 111190 m per degree of latitude, 10 m is about 0.0000899°, so the expected latitude
        // is about 39.911090, within the 2e-6 tolerance.
        Road.tap(R.id.confirm_off);

        // 10 m further north than the fix, away from the fix before it
        assertEquals(39.9110 + 10 / 111190.0, Road.points().get(0).getLatitude(), 2e-6);
    }

    @Test
    public void leavingAfterChangesPointsToBackup() {
        Activity rec = started();
        // After a change, going back asks about a cloud backup: button1 only points to My Data and
        // keeps the screen open, while button2 closes it.
        rec.findViewById(R.id.head_back).performClick();
        assertEquals("将数据备份到云端", Road.shownText(R.id.dialog_confirm_info));
        Road.tap(R.id.dialog_generic_btn_button1);
        assertEquals("请到我的数据中进行数据备份", Ui.toast());
        rec.findViewById(R.id.head_back).performClick();
        Road.tap(R.id.dialog_generic_btn_button2);
        assertTrue(rec.isFinishing());
    }

    @Test
    public void routeDataButtonOpensCommandsOfRouteOwner() {
        RoadListActivity list = Ui.open(RoadListActivity.class);
        list.findViewById(R.id.btn_roadmap_new).performClick();
        Road.nameRoute(list, "东门线");
        ListView rows = list.findViewById(R.id.line_list);
        // The text is unused; the call lays the list out, so row 0's data button can be found.
        Road.rowText(rows, 0);
        Activity settings = Ui.follow(rows.getChildAt(0).findViewById(R.id.btn_data));
        // The title is the route name followed by a fixed suffix.
        assertEquals("东门线数据修改", ((TextView) settings.findViewById(R.id.main_head_title)).getText().toString());
        ListView cmds = Ui.follow(settings, R.id.cmd_setting).findViewById(R.id.drag_list);
        // The owner's command list holds 起步 at position 1.
        assertEquals("起步", ((CommandBean) cmds.getAdapter().getItem(1)).getName());
    }

    @Test
    public void pointGetsAnyCommandOfTheList() {
        Activity rec = started();
        ListView rows = rec.findViewById(R.id.command_list);
        for (String name : new String[] {"掉头", "上车准备"}) {
            Road.longTapRow(rows, 0);
            Ui.pick("设置指令名称及位置");
            Road.tap(R.id.command_name);
            Ui.pick(name);
            Road.tap(R.id.confirm_off);
            assertEquals(name, Road.points().get(0).getCmdBean().getName());
            assertEquals(name, Road.rowText(rows, 0));
        }
    }

    /** The route editor of the first route. */
    private static Activity editor() {
        // Opens the editor directly with the first route's id and owner as extras, without going
        // through the list.
        Line l = RoadMapDao.get(Host.app()).findAllLines().get(0);
        Intent i = new Intent(Host.app(), RoadEditActivity.class).putExtra("lineId", l.get_id()).putExtra("user_id", l.getUid());
        return Robolectric.buildActivity(RoadEditActivity.class, i).setup().get();
    }

    @Test
    public void commandPickedInEditorIsSavedWithTheRoute() {
        Activity rec = started();
        Road.fix(39.9110, 116.4000);
        // Records a second point, 变更车道, at a second fix, so marker 1 is that point.
        Road.command(rec, "变更车道");
        Activity edit = editor();
        Road.tapMarker(edit, R.id.baidu_map, 1);
        Road.tap(R.id.change_voice_command);
        // Replaces the voice command of marker 1 with 靠边停车, chosen from the grid of the dialog
        // that is shown.
        Ui.tapRow((GridView) Road.shown(R.id.manually_voice_gridview), "靠边停车");
        // Going back and confirming with btn_1 saves the edit into the same route, leaving the
        // first point unchanged.
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Road.tap(R.id.btn_1);

        assertEquals(1, RoadMapDao.get(Host.app()).findAllLines().size());
        List<LocRecord> points = Road.points();
        assertEquals(2, points.size());
        assertEquals("起步", points.get(0).getCmdBean().getName());
        assertEquals("靠边停车", points.get(1).getCmdBean().getName());
    }

    @Test
    public void gpsWindowHoldsGpsOnlyWhileShown() {
        Host.prepareDevice(39.9087, 116.3975);
        // The editor is opened without route extras; only its GPS window is tested.
        Activity edit = Robolectric.buildActivity(RoadEditActivity.class).setup().get();
        ShadowLocationManager lm = shadowOf(Host.app().getSystemService(LocationManager.class));
        // Counts the GPS listeners the screen already holds, so the window's own listener shows as
        // a difference of one.
        int screen = lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
        edit.findViewById(R.id.title_right_2).performClick();
        assertEquals(screen + 1, lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        // Closing the window removes its listener, and opening it again adds one back.
        Road.tap(R.id.btn_close);
        assertEquals(screen, lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        edit.findViewById(R.id.title_right_2).performClick();
        assertEquals(screen + 1, lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }
}
