/*
 * Tests route management from the route list: a logged-in user creates, renames, marks as frequent
 * and deletes routes, and a delete also removes the backed-up copy in the cloud. Only one route
 * can be frequent at a time, and adding from the operation menu requires a login. routes() adds
 * routes through the new button in the given order, so the first name ends up at row 0. menu()
 * long-taps a row and picks a context-menu item.
 */
package com.melsatec.roadexame.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.bean.Line;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.dao.RoadMapDao;
import com.melsatec.roadexame.ui.activity.MyDataActivity;
import com.melsatec.roadexame.ui.activity.RoadListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Jobs 15 and 17 for a logged-in user: create routes, rename, mark frequent, delete here and in the cloud. */
@RunWith(RobolectricTestRunner.class)
public class RouteManageTest {
    @After
    public void wipe() {
        Host.wipeData();
    }

    @Test
    public void loggedInUserCreatesRouteFromMyData() {
        UserInfo me = Ui.register();
        Activity list = Ui.follow(Ui.open(MyDataActivity.class), R.id.ll_data_road);
        // Uses the operation menu's add item, which the test addingFromMenuNeedsLogin shows is
        // refused without a login.
        list.findViewById(R.id.btn_operation).performClick();
        Road.tap(R.id.btn_roadmap_add);
        Road.nameRoute(list, "东门线");

        assertEquals("东门线", Road.rowText(list.findViewById(R.id.line_list), 0));
        Line line = RoadMapDao.get(Host.app()).findAllLines().get(0);
        assertEquals(Integer.parseInt(me.getId()), line.getUid());
        // The route stores the user's id and status 9, the same status that earlierBackup gives
        // its backed-up line.
        assertEquals(9, line.getStatus());
    }

    @Test
    public void routeIsRenamedMarkedFrequentAndDeletedAlsoInCloud() {
        Ui.register();
        RoadListActivity list = routes("东门线");
        ListView rows = list.findViewById(R.id.line_list);
        menu(rows, 0, "重新命名");
        Road.type(R.id.edit_dialog_input, "北门线");
        Road.tap(R.id.sure_add);
        menu(rows, 0, "设为常用路线");
        // A frequent row shows the name, three spaces and the marker.
        assertEquals("北门线   (常用)", Road.rowText(rows, 0));
        // The route is backed up first, so the delete below has a cloud copy to remove.
        assertEquals("数据备份成功", Road.backup());
        assertEquals(1, Road.cloudRoutes().size());

        menu(rows, 0, "删除路线");
        Road.tap(R.id.dialog_generic_btn_button2);
        // Gives the cloud delete time to finish before both stores are checked.
        Host.run(1500);
        assertTrue(RoadMapDao.get(Host.app()).findAllLines().isEmpty());
        assertTrue(Road.cloudRoutes().isEmpty());
    }

    @Test
    public void onlyOneRouteIsFrequent() {
        // No login: these routes belong to the phone itself.
        RoadListActivity list = routes("东门线", "西门线");
        ListView rows = list.findViewById(R.id.line_list);
        menu(rows, 0, "设为常用路线");
        // Marking the same row a second time is refused with a toast.
        menu(rows, 0, "设为常用路线");
        assertEquals("该路线已经是常用路线！", Ui.toast());
        // Marking row 1 removes the mark from row 0, so only one row stays frequent.
        menu(rows, 1, "设为常用路线");
        assertEquals("东门线", Road.rowText(rows, 0));
        assertEquals("西门线   (常用)", Road.rowText(rows, 1));
        // Row 0 lost its mark, so unmarking it is refused.
        menu(rows, 0, "取消常用路线");
        assertEquals("该路线不是常用路线！", Ui.toast());
    }

    @Test
    public void addingFromMenuNeedsLogin() {
        RoadListActivity list = Ui.open(RoadListActivity.class);
        list.findViewById(R.id.btn_operation).performClick();
        Road.tap(R.id.btn_roadmap_add);
        assertEquals("请先登陆", Ui.toast());
        // No add screen starts within 500 ms.
        assertNull(Host.runUntilStarted(500));
    }

    private static RoadListActivity routes(String... names) {
        RoadListActivity list = Ui.open(RoadListActivity.class);
        for (String n : names) {
            list.findViewById(R.id.btn_roadmap_new).performClick();
            Road.nameRoute(list, n);
        }
        return list;
    }

    /**
     * Waits 500 ms after picking so the item's action finishes before the test checks.
     */
    private static void menu(ListView rows, int row, String item) {
        Road.longTapRow(rows, row);
        Ui.pick(item);
        Host.run(500);
    }
}
