package com.melsatec.roadexame.coins;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.LoginAsyncTask;
import com.melsatec.roadexame.asynctask.http.RegistAsyncTask;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.util.MD5Util;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the coin, purchase and coach-business tests. */
final class Shop {
    private static final String PWD = "pw123456";

    private Shop() {
    }

    /** After a test: the app's data and ConfigDao's static cache of it gone, as on a fresh install. */
    static void wipe() {
        Host.wipeData();
        org.robolectric.util.ReflectionHelpers.setStaticField(com.melsatec.roadexame.dao.ConfigDao.class, "allCofig", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.melsatec.roadexame.dao.ConfigDao.class, "dao", null);
    }

    static Kemu3AppContext app() {
        return (Kemu3AppContext) Host.app();
    }

    /** Registers a fresh user as RegistActivity does; the reply becomes the logged-in user. */
    static UserInfo login() {
        app().logout();
        String name = "u" + System.nanoTime();
        RegistAsyncTask t = new RegistAsyncTask(app(), name, PWD, name, "", "");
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
        return loggedIn();
    }

    /** Logs out and logs in again as a known user, as FragmentLogin does. */
    static UserInfo login(String name) {
        app().logout();
        LoginAsyncTask t = new LoginAsyncTask(app(), name, MD5Util.md5Digest(PWD));
        t.setOnStatusChangeListener(new LoginAsyncTask.onStatusChangeListener() {
            public void onProgress(String m) {
            }

            public void onError(String m) {
                throw new AssertionError("login: " + m);
            }

            public void onSuccessful(UserInfo u) {
                app().saveUserInfo(u, false);
            }
        });
        t.submit();
        return loggedIn();
    }

    private static UserInfo loggedIn() {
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
    static Activity follow(View v, long ms) {
        v.performClick();
        Intent next = Host.runUntilStarted(ms);
        assertNotNull("nothing started", next);
        return Host.open(next);
    }

    static Activity follow(Activity a, int id) {
        return follow(a.findViewById(id), 10000);
    }

    /** Taps row i of a list the way a finger would. */
    static void tapRow(ListView l, int i) {
        shadowOf(l).populateItems();
        l.performItemClick(l.getChildAt(i), i, l.getItemIdAtPosition(i));
    }

    /** The text of the latest toast, plain or the app's own toast view. */
    static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t != null && t.getView() != null) {
            return ((android.widget.TextView) t.getView().findViewById(R.id.message)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Hands the result a finished screen set back to the screen that started it for a result. */
    static void handBack(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }
    /** The text of the screen's view with this id, not counting list rows (they may reuse the id). */
    static String text(Activity a, int id) {
        return ((android.widget.TextView) outsideLists(a.getWindow().getDecorView(), id)).getText().toString();
    }

    private static View outsideLists(View v, int id) {
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof android.view.ViewGroup && !(v instanceof android.widget.AdapterView)) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = outsideLists(((android.view.ViewGroup) v).getChildAt(i), id);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static void type(Activity a, int id, String text) {
        ((android.widget.TextView) a.findViewById(id)).setText(text);
    }

    static String text(android.app.Dialog d, int id) {
        return ((android.widget.TextView) d.getWindow().getDecorView().findViewById(id)).getText().toString();
    }

    /** Clicks a view of the dialog the app showed last. */
    static void dialogClick(int id) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.getWindow().getDecorView().findViewById(id).performClick();
    }

    /** Clicks a view of the popup window the app showed last. */
    static void popupClick(int id) {
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** What the share stand-in was asked to share, one line per share. */
    static String shares() {
        StringBuilder sb = new StringBuilder();
        for (org.robolectric.shadows.ShadowLog.LogItem i : org.robolectric.shadows.ShadowLog.getLogsForTag("SHARE")) {
            sb.append(i.msg).append('\n');
        }
        return sb.toString();
    }


    /** Picks the user's city on the city screen (row 11 is 长沙, Baidu code 158). */
    static void city(int row) {
        Activity c = open(com.melsatec.roadexame.ui.activity.CitySelectActivity.class);
        tapRow((ListView) c.findViewById(R.id.pick_list), row);
        Host.run(1500);
    }

    /** Fills the card editor's required fields, the school picked on the school screen. */
    static void fillCard(Activity edit, String name) {
        type(edit, R.id.et_coach_name, name);
        type(edit, R.id.et_coach_phone, "13800138000");
        type(edit, R.id.et_tech_age, "8");
        Activity school = follow(edit, R.id.rl_school);
        Host.run(1500);
        tapRow((ListView) school.findViewById(R.id.pick_list), 0);
        handBack(school, edit);
    }
}
