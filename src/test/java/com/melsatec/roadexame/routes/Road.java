package com.melsatec.roadexame.routes;

import android.app.Activity;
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
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.asynctask.http.BackupAllDataAsyncTask;
import com.melsatec.roadexame.asynctask.http.GetRoadmapListMyselfAsyncTask;
import com.melsatec.roadexame.bean.BackupBean;
import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.bean.Line;
import com.melsatec.roadexame.bean.LocRecord;
import com.melsatec.roadexame.bean.RoadShareBean;
import com.melsatec.roadexame.bean.Roadmap;
import com.melsatec.roadexame.bean.RoadmapList;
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
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Shared steps of the route tests: views of the topmost window, recorded routes, backups and the route centre. */
public final class Road {
    private Road() {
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

    static void longTapRow(AbsListView l, int i) {
        Ui.lay(l);
        l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(i), i, l.getItemIdAtPosition(i));
        Host.run(300);
    }

    /** A GPS fix, and time for the next: Robolectric's LocationManager drops a fix sooner than the request's interval after the last. */
    public static void fix(double lat, double lng) {
        Host.fix(lat, lng, 0f);
        Host.run(1200);
    }

    /** Names the route on the add screen the list just started and hands the result back. */
    static void nameRoute(Activity list, String name) {
        Activity add = Host.open(Host.runUntilStarted(5000));
        ((TextView) add.findViewById(R.id.et_road_add)).setText(name);
        add.findViewById(R.id.tv_ok).performClick();
        Host.run(500);
        Ui.handBack(add, list);
        Host.run(300);
    }

    /** Opens the route list as a logged-out driver does, adds a route and opens its recording screen. */
    public static Activity recorder(String name) {
        RoadListActivity list = Ui.open(RoadListActivity.class);
        list.findViewById(R.id.btn_roadmap_new).performClick();
        nameRoute(list, name);
        Ui.tapRow((AbsListView) list.findViewById(R.id.line_list), 0);
        return Host.open(Host.runUntilStarted(5000));
    }

    /** Taps the command button with this name on the recording screen. */
    public static void command(Activity rec, String name) {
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
    public static List<LocRecord> points() {
        Line l = RoadMapDao.get(Host.app()).findAllLines().get(0);
        return RoadMapDao.get(Host.app()).findByRoadMapId(String.valueOf(l.get_id()), l.getUid());
    }

    /** The first text a list row shows. */
    static String rowText(AbsListView l, int i) {
        Ui.lay(l);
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
    static List<Overlay> overlays(Activity a) {
        return overlays(((MapView) a.findViewById(R.id.bmapView)).getMap());
    }

    @SuppressWarnings("unchecked")
    private static List<Overlay> overlays(BaiduMap map) {
        try {
            Field f = BaiduMap.class.getDeclaredField("overlays");
            f.setAccessible(true);
            return (List<Overlay>) f.get(map);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps marker i of the map with this id, as the user taps a point (the map stand-in keeps its click listener). */
    static void tapMarker(Activity a, int mapId, int i) {
        BaiduMap map = ((MapView) a.findViewById(mapId)).getMap();
        List<Marker> markers = new ArrayList<>();
        for (Overlay o : overlays(map)) {
            if (o instanceof Marker) {
                markers.add((Marker) o);
            }
        }
        try {
            Field f = BaiduMap.class.getDeclaredField("markerClickListener");
            f.setAccessible(true);
            ((BaiduMap.OnMarkerClickListener) f.get(map)).onMarkerClick(markers.get(i));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Host.run(300);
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
        MyDataActivity data = Ui.open(MyDataActivity.class);
        data.findViewById(id).performClick();
        ShadowToast.reset();
        tap(R.id.btn_1);
        return nextToast();
    }

    /** Waits up to 5 s for a toast after the last reset; its text, or null. */
    static String nextToast() {
        Ui.await(() -> Ui.toast() != null, 5000);
        return Ui.toast();
    }

    /** What the logged-in user's earlier phone backed up: a three-point route and its copy of the standard commands. */
    static void earlierBackup(String name) {
        int uid = Integer.parseInt(Host.app().getLoginUser().getId());
        List<CommandBean> cmds = ComandDao.getInstance(Host.app()).findAllCmdForCovery(uid);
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
        Ui.answer(new BackupAllDataAsyncTask(Host.app(), StringUtil.getJsonStringFromObj(b)));
    }

    /** Another driver backs a route up and shares it from the "mine" tab of the route centre, then logs out. */
    static void sharedRouteOfAnotherDriver(String name) {
        Ui.register();
        earlierBackup(name);
        ConfigDao.get().savePrivateConfig("_CITYCODE", "131");
        AbsListView mine = shareList(Robolectric.buildActivity(RoadShareActivity.class).setup().get(), "1");
        Ui.lay(mine);
        Switch share = mine.getChildAt(1).findViewById(R.id.roadshare_isOpen);
        share.setPressed(true);
        share.performClick();
        Ui.await(() -> ((Roadmap) cloudRoutes().get(0)).getShare_status() != 0, 4000);
        Host.app().logout();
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
        Ui.await(() -> l.getCount() > 2, 6000);
        return l;
    }

    /** The shared-route screen just started, once its points are on the map. */
    static Activity details() {
        Activity d = Host.open(Host.runUntilStarted(5000));
        Ui.await(() -> !overlays(d).isEmpty(), 5000);
        return d;
    }

    /** The user's routes in the cloud, as the route centre's "mine" tab asks for them. */
    static List<Object> cloudRoutes() {
        RoadmapList l = Ui.answer(new GetRoadmapListMyselfAsyncTask(Host.app(), 1, 20));
        return new ArrayList<Object>(l.getList());
    }
}
