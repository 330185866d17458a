package com.melsatec.roadexame.routes;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.BackupAllDataAsyncTask;
import com.melsatec.roadexame.asynctask.http.GetRoadmapListMyselfAsyncTask;
import com.melsatec.roadexame.asynctask.http.RegistAsyncTask;
import com.melsatec.roadexame.bean.BackupBean;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.bean.Line;
import com.melsatec.roadexame.bean.LocRecord;
import com.melsatec.roadexame.bean.RoadShareBean;
import com.melsatec.roadexame.bean.Roadmap;
import com.melsatec.roadexame.bean.RoadmapList;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.dao.ComandDao;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.RoadMapDao;
import com.melsatec.roadexame.ui.activity.MyDataActivity;
import com.melsatec.roadexame.ui.activity.RoadListActivity;
import com.melsatec.roadexame.ui.activity.RoadShareActivity;
import com.melsatec.roadexame.ui.fragment.FragmentRoadShare;
import com.melsatec.roadexame.util.StringUtil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Shared steps of the route tests: log in, open screens, tap views in dialogs and popups. */
final class Road {
    private Road() {
    }

    static Kemu3AppContext app() {
        return (Kemu3AppContext) Host.app();
    }

    /** Registers a fresh user as RegistActivity does; the reply becomes the logged-in user. */
    static UserInfo login() {
        String name = "r" + System.nanoTime();
        RegistAsyncTask t = new RegistAsyncTask(app(), name, "pw123456", name, "", "");
        t.setOnStatusChangeListener(new RegistAsyncTask.onStatusChangeListener() {
            public void onProgress(String m) {
            }

            public void onError(String m) {
                throw new AssertionError("register: " + m);
            }

            public void onSuccessful(UserInfo u) {
                app().saveUserInfo(u, false);
            }
        });
        t.submit();
        for (int i = 0; i < 100 && app().getLoginUser() == null; i++) {
            Host.run(100);
        }
        assertNotNull("not logged in", app().getLoginUser());
        return app().getLoginUser();
    }

    static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c, new Intent(Host.app(), c)).setup().get();
    }

    /** Clicks a view and follows the screen it starts. */
    static Activity follow(View v) {
        v.performClick();
        Intent next = Host.runUntilStarted(10000);
        assertNotNull("nothing started", next);
        return Host.open(next);
    }

    /** The view with this id in the topmost window (dialog, popup, screen) that shows one. */
    static View shown(int id) {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        throw new AssertionError("no view " + id + " shown");
    }

    static void tap(int id) {
        shown(id).performClick();
        Host.run(300);
    }

    static void type(int id, String text) {
        ((TextView) shown(id)).setText(text);
    }

    static String shownText(int id) {
        return ((TextView) shown(id)).getText().toString();
    }

    /** Taps the row showing this text in the topmost list of a window (menus, choice dialogs). */
    static void pick(String text) {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            AbsListView l = list(roots.get(i));
            if (l == null) {
                continue;
            }
            for (int r = 0; r < l.getCount(); r++) {
                if (text.equals(String.valueOf(l.getItemAtPosition(r)))) {
                    tapRow(l, r);
                    return;
                }
            }
        }
        throw new AssertionError("no row " + text);
    }

    static void tapRow(AbsListView l, int i) {
        lay(l);
        View row = l.getChildAt(i - l.getFirstVisiblePosition());
        l.performItemClick(row, i, l.getItemIdAtPosition(i));
        Host.run(300);
    }

    static void longTapRow(AbsListView l, int i) {
        lay(l);
        l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(i), i, l.getItemIdAtPosition(i));
        Host.run(300);
    }

    private static void lay(View l) {
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 480, 2000);
    }

    private static AbsListView list(View v) {
        if (v instanceof AbsListView && v.isShown()) {
            return (AbsListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AbsListView l = list(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /**
     * A GPS fix as Host.fix gives it, stamped with the clock's elapsed time: Robolectric's LocationManager
     * drops a fix that comes sooner than the request's interval after the last one.
     */
    static void fix(double lat, double lng) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5f);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        Host.run(1200);
    }

    /** Names the route on the add screen the list just started and hands the result back. */
    static void nameRoute(Activity list, String name) {
        Activity add = Host.open(Host.runUntilStarted(5000));
        ((TextView) add.findViewById(R.id.et_road_add)).setText(name);
        add.findViewById(R.id.tv_ok).performClick();
        Host.run(500);
        handBack(add, list);
        Host.run(300);
    }

    /** Opens the route list as a logged-out driver does, adds a route and opens its recording screen. */
    static Activity recorder(String name) {
        RoadListActivity list = open(RoadListActivity.class);
        list.findViewById(R.id.btn_roadmap_new).performClick();
        nameRoute(list, name);
        tapRow((AbsListView) list.findViewById(R.id.line_list), 0);
        return Host.open(Host.runUntilStarted(5000));
    }

    /** Taps the command button with this name on the recording screen. */
    static void command(Activity rec, String name) {
        GridView grid = rec.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getCount(); i++) {
            if (name.equals(((CommandBean) grid.getItemAtPosition(i)).getName())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                Host.run(800);
                return;
            }
        }
        throw new AssertionError("no command " + name);
    }

    /** The points of the first route as the app reads them. */
    static List<LocRecord> points() {
        Line l = RoadMapDao.get(app()).findAllLines().get(0);
        return RoadMapDao.get(app()).findByRoadMapId(String.valueOf(l.get_id()), l.getUid());
    }

    /** The first text a list row shows. */
    static String rowText(AbsListView l, int i) {
        lay(l);
        return text(l.getChildAt(i - l.getFirstVisiblePosition()));
    }

    private static String text(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = text(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** What the screen's map holds (the map stand-in keeps its overlays). */
    @SuppressWarnings("unchecked")
    static List<Overlay> overlays(Activity a) {
        try {
            Field f = BaiduMap.class.getDeclaredField("overlays");
            f.setAccessible(true);
            return (List<Overlay>) f.get(((MapView) a.findViewById(R.id.bmapView)).getMap());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Backs all data up from My Data, confirming, and waits for the server's answer. */
    static String backup() {
        return myData(R.id.ll_data_backup);
    }

    /** Restores all data from My Data, confirming, and waits for the outcome. */
    static String restore() {
        return myData(R.id.ll_data_rec);
    }

    private static String myData(int id) {
        MyDataActivity data = open(MyDataActivity.class);
        data.findViewById(id).performClick();
        ShadowToast.reset();
        tap(R.id.btn_1);
        return nextToast();
    }

    /** Waits up to 5 s for a toast after the last reset; its text, or null. */
    static String nextToast() {
        for (int i = 0; i < 50 && toast() == null; i++) {
            Host.run(100);
        }
        return toast();
    }

    /** What the logged-in user's earlier phone backed up: a three-point route and its copy of the standard commands. */
    static void earlierBackup(String name) {
        int uid = Integer.parseInt(app().getLoginUser().getId());
        List<CommandBean> cmds = ComandDao.getInstance(app()).findAllCmdForCovery(0);
        List<LocRecord> recs = new ArrayList<>();
        for (CommandBean c : cmds) {
            c.setUid(uid);
            if (recs.size() < 3 && c.getClassify() == 3) {
                LocRecord r = new LocRecord();
                r.set_id(recs.size() + 1);
                r.setSequence(recs.size() + 1);
                r.setRoadMapId("1");
                r.setCmdId(c.get_id());
                r.setUid(uid);
                r.setLatitude(39.91 + recs.size() * 0.001);
                r.setLongitude(116.40);
                recs.add(r);
            }
        }
        Line line = new Line();
        line.set_id(1);
        line.setLineName(name);
        line.setStatus(9);
        line.setUid(uid);
        line.setRecords(recs);
        BackupBean b = new BackupBean();
        b.setLines(Collections.singletonList(line));
        b.setAllcmdBeans(cmds);
        final int[] done = {0};
        BackupAllDataAsyncTask t = new BackupAllDataAsyncTask(app(), StringUtil.getJsonStringFromObj(b));
        t.setOnStatusChangeListener(new BackupAllDataAsyncTask.onStatusChangeListener() {
            public void onProgress(String m) {
            }

            public void onError(String m) {
                throw new AssertionError("backup: " + m);
            }

            public void onSuccessful(int n) {
                done[0] = 1;
            }
        });
        t.submit();
        for (int i = 0; i < 50 && done[0] == 0; i++) {
            Host.run(100);
        }
    }

    /** Another driver backs a route up and shares it from the "mine" tab of the route centre, then logs out. */
    static void sharedRouteOfAnotherDriver(String name) {
        login();
        earlierBackup(name);
        ConfigDao.get().savePrivateConfig("_CITYCODE", "131");
        AbsListView mine = shareList(Robolectric.buildActivity(RoadShareActivity.class).setup().get(), "1");
        lay(mine);
        Switch share = mine.getChildAt(1).findViewById(R.id.roadshare_isOpen);
        share.setPressed(true);
        share.performClick();
        for (int i = 0; i < 20 && ((Roadmap) cloudRoutes().get(0)).getShare_status() == 0; i++) {
            Host.run(200);
        }
        app().logout();
    }

    /** The list of the route centre's tab (0 nearby, 1 mine, 2 official), once it has loaded. */
    static AbsListView shareList(FragmentActivity centre, String tab) {
        for (Fragment f : centre.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentRoadShare && tab.equals(((RoadShareBean) f.getArguments().get("map")).getMap().get("TabId"))) {
                return loaded((AbsListView) f.getView().findViewById(R.id.roadshare_list));
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    /** Waits up to 6 s for a pull-to-refresh list to show rows between its header and footer. */
    static AbsListView loaded(AbsListView l) {
        for (int i = 0; i < 60 && l.getCount() <= 2; i++) {
            Host.run(100);
        }
        return l;
    }

    /** The shared-route screen just started, once its points are on the map. */
    static Activity details() {
        Activity d = Host.open(Host.runUntilStarted(5000));
        for (int i = 0; i < 50 && overlays(d).isEmpty(); i++) {
            Host.run(100);
        }
        return d;
    }

    /** The user's routes in the cloud, as the route centre's "mine" tab asks for them. */
    static List<Object> cloudRoutes() {
        final List<Object> got = new ArrayList<>();
        GetRoadmapListMyselfAsyncTask t = new GetRoadmapListMyselfAsyncTask(app(), 1, 20);
        t.setOnStatusChangeListener(new GetRoadmapListMyselfAsyncTask.onStatusChangeListener() {
            public void onProgress(String m) {
            }

            public void onError(String m) {
                got.add(m);
            }

            public void onSuccessful(RoadmapList l) {
                got.add(l.getList());
            }
        });
        t.submit();
        for (int i = 0; i < 50 && got.isEmpty(); i++) {
            Host.run(100);
        }
        assertTrue(String.valueOf(got), got.get(0) instanceof List);
        return new ArrayList<Object>((List<?>) got.get(0));
    }

    /** The text of the latest toast, plain or the app's own toast view. */
    static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t != null && t.getView() != null) {
            return ((TextView) t.getView().findViewById(R.id.message)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Hands the result a finished screen set back to the screen that started it for a result. */
    static void handBack(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }
}
