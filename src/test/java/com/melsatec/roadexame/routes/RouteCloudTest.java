/*
 * Tests, under Robolectric, the cloud side of routes: downloading a route another driver shared,
 * backing up and restoring all data, and the route centre's need for a city. Each test sets up a
 * device through Host and registers a user through Ui, drives the screens with Road's steps, and
 * reads the routes back from RoadMapDao. Sharing tests first call Road.sharedRouteOfAnotherDriver,
 * which registers, backs up and shares a three-point route and then logs out. The test's own
 * Ui.register then acts as a second driver who receives that route.
 */
package com.melsatec.roadexame.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.bean.Line;
import com.melsatec.roadexame.bean.LocRecord;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.dao.ComandDao;
import com.melsatec.roadexame.dao.RoadMapDao;
import com.melsatec.roadexame.ui.activity.CitySelectActivity;
import com.melsatec.roadexame.ui.activity.MyDataActivity;
import com.melsatec.roadexame.ui.activity.RoadListActivity;
import com.melsatec.roadexame.ui.activity.RoadShareActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 19 and 32: shared routes from the route centre, backup and restore of all data. */
@RunWith(RobolectricTestRunner.class)
public class RouteCloudTest {
    /**
     * Runs after every test, so each test starts from whatever Host.wipeData leaves behind.
     */
    @After
    public void wipe() {
        Host.wipeData();
    }

    @Test
    public void nearbySharedRouteIsDownloadedWithItsPoints() {
        // Puts the device close to the shared points, which earlierBackup places at latitudes
        // 39.910 to 39.912 and longitude 116.40.
        Host.prepareDevice(39.9087, 116.3975);
        Road.sharedRouteOfAnotherDriver("东门线");
        Ui.register();
        MyDataActivity data = Ui.open(MyDataActivity.class);
        FragmentActivity centre = (FragmentActivity) Ui.follow(data, R.id.ll_data_down);
        AbsListView nearby = Road.shareList(centre, "0");
        // Row 0 is the pull-to-refresh header (loaded waits for a count above 2), so the first
        // route is at row 1.
        assertEquals("东门线", Road.rowText(nearby, 1));
        Ui.tapRow(nearby, 1);
        Activity details = Road.details();
        int markers = 0;
        // Counts only markers, because the map holds other overlays besides them.
        for (Overlay o : Road.overlays(details)) {
            markers += o instanceof Marker ? 1 : 0;
        }
        // One marker for each of the three points of earlierBackup's route.
        assertEquals(3, markers);

        details.findViewById(R.id.roadshare_download).performClick();
        // The toast is reset after opening the dialog and before confirming it, so nextToast
        // returns the download's outcome and not an earlier toast.
        ShadowToast.reset();
        Road.tap(R.id.btn_1);
        assertEquals("下载成功", Road.nextToast());
        List<LocRecord> points = Road.points();
        assertEquals(3, points.size());
        // For the third point, earlierBackup sets a latitude of 39.91 + 2 × 0.001 = 39.912.
        assertEquals(39.912, points.get(2).getLatitude(), 1e-6);
        // Each downloaded point must be linked to a command that has a name on this phone.
        assertTrue(points.get(0).getCmdBean().getName().length() > 0);
    }

    @Test
    public void restoredRouteRecordedFurtherComesBackAfterLoss() {
        Host.prepareDevice(39.9087, 116.3975);
        // The user's id is kept because the restored route must carry it.
        UserInfo me = Ui.register();
        Road.earlierBackup("东门线");
        // Restoring the earlier backup gives back its three points.
        assertEquals("恢复成功", Road.restore());
        assertEquals(3, Road.points().size());
        RoadListActivity list = Ui.open(RoadListActivity.class);
        Ui.tapRow((AbsListView) list.findViewById(R.id.line_list), 0);
        // Opens the restored route's recording screen and adds a fourth point at a new fix.
        Activity rec = Host.open(Host.runUntilStarted(5000));
        Road.fix(39.9200, 116.4100);
        Road.command(rec, "掉头");
        // This backup now holds four points, so it replaces the three-point one on the server.
        assertEquals("数据备份成功", Road.backup());
        Line kept = RoadMapDao.get(Host.app()).findAllLines().get(0);
        // Simulates a lost phone: the route and all of the user's commands are deleted locally.
        RoadMapDao.get(Host.app()).delLineById(kept.get_id(), kept.getUid());
        ComandDao.getInstance(Host.app()).delAllRecord(kept.getUid());

        // The second restore must return the latest backup, not the backup that earlierBackup
        // made.
        assertEquals("恢复成功", Road.restore());
        Line back = RoadMapDao.get(Host.app()).findAllLines().get(0);
        assertEquals("东门线", back.getLineName());
        assertEquals(Integer.parseInt(me.getId()), back.getUid());
        List<LocRecord> points = Road.points();
        // Three restored points plus one recorded point makes four, and the recorded point is last
        // at index 3.
        assertEquals(4, points.size());
        assertEquals("掉头", points.get(3).getCmdBean().getName());
        assertEquals(39.9200, points.get(3).getLatitude(), 1e-6);
    }

    @Test
    public void restoreWithoutBackupSaysSo() {
        Ui.register();
        // The newly registered user has never backed up, so restore reports that no backup exists.
        assertEquals("当前版本没有备份数据！", Road.restore());
    }

    @Test
    public void backupWithoutRoutesAsksBeforeClearingCloudRoutes() {
        Ui.register();
        RoadListActivity list = Ui.open(RoadListActivity.class);
        list.findViewById(R.id.btn_roadmap_new).performClick();
        Road.nameRoute(list, "东门线");
        // This backup puts one route in the cloud; deleting it locally then leaves the phone with
        // no routes.
        Road.backup();
        assertEquals(1, Road.cloudRoutes().size());
        Line kept = RoadMapDao.get(Host.app()).findAllLines().get(0);
        RoadMapDao.get(Host.app()).delLineById(kept.get_id(), kept.getUid());

        MyDataActivity data = Ui.open(MyDataActivity.class);
        data.findViewById(R.id.ll_data_backup).performClick();
        // The first confirmation leads to a second dialog, because an empty local backup would
        // clear the cloud.
        Road.tap(R.id.btn_1);
        assertEquals("检测到本地没有任何路线数据，继续会清除云端所有路线，确定要进行么?", Road.shownText(R.id.confirm_message));
        // Reset between the two confirmations, so only the toast that follows the second one
        // counts.
        ShadowToast.reset();
        Road.tap(R.id.btn_1);
        assertEquals("数据备份成功", Road.nextToast());
        assertTrue(Road.cloudRoutes().isEmpty());
    }

    @Test
    public void routeCentreNeedsCityFirst() {
        Ui.register();
        MyDataActivity data = Ui.open(MyDataActivity.class);
        // No city has been saved in this test (only sharedRouteOfAnotherDriver saves one), so the
        // button opens the city picker instead of the route centre.
        Activity city = Ui.follow(data, R.id.ll_data_down);
        assertTrue(city instanceof CitySelectActivity);
        // Once a city is picked, the same button opens the route centre.
        Ui.pick("北京");
        assertTrue(Ui.follow(data, R.id.ll_data_down) instanceof RoadShareActivity);
    }

    @Test
    public void newRouteCanBeTakenFromNearbySharedRoute() {
        Host.prepareDevice(39.9087, 116.3975);
        Road.sharedRouteOfAnotherDriver("东门线");
        Ui.register();
        RoadListActivity list = Ui.open(RoadListActivity.class);
        // The add screen lists nearby shared routes, so a new route can be taken from one of them.
        Activity add = Ui.follow(list, R.id.btn_roadmap_new);
        AbsListView near = Road.loaded((AbsListView) add.findViewById(R.id.road_list));
        assertEquals("东门线", Road.rowText(near, 1));
        Ui.tapRow(near, 1);
        Activity details = Road.details();
        details.findViewById(R.id.roadshare_download).performClick();
        ShadowToast.reset();
        Road.tap(R.id.btn_1);
        // Waits for the download to finish, but the toast's text is not checked here.
        Road.nextToast();
        // Results are handed back from the details screen to the add screen and then to the list,
        // which then shows the downloaded route at row 0.
        Ui.handBack(details, add);
        Ui.handBack(add, list);
        Host.run(300);
        assertEquals("东门线", Road.rowText((AbsListView) list.findViewById(R.id.line_list), 0));
    }

    @Test
    public void sharedRoutesArePickedAndDownloadedFromTheList() {
        Host.prepareDevice(39.9087, 116.3975);
        Road.sharedRouteOfAnotherDriver("东门线");
        Ui.register();
        FragmentActivity centre = (FragmentActivity) Ui.follow(Ui.open(MyDataActivity.class), R.id.ll_data_down);
        AbsListView nearby = Road.shareList(centre, "0");
        Road.longTapRow(nearby, 1);
        // The text is unused; the call lays the list out again, so row 1's view holds its checkbox
        // after the long tap.
        Road.rowText(nearby, 1);
        CheckBox pick = nearby.getChildAt(1).findViewById(R.id.roadshare_checkbox);
        pick.setPressed(true);
        pick.performClick();
        Host.run(500);
        ((View) nearby.getParent()).findViewById(R.id.roadshare_download).performClick();
        ShadowToast.reset();
        Road.tap(R.id.btn_1);
        assertEquals("下载成功", Road.nextToast());
        // The picked shared route arrives with all three of its points.
        assertEquals(3, Road.points().size());
    }
}
