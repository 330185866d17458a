package com.melsatec.roadexame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melsatec.roadexame.asynctask.http.BaseAsyncTask;
import com.melsatec.roadexame.asynctask.http.GetUserInfoAsyncTask;
import com.melsatec.roadexame.asynctask.http.LoginAsyncTask;
import com.melsatec.roadexame.asynctask.http.RegistAsyncTask;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.util.MD5Util;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The user's part: accounts made through the app's own tasks, taps and typing on the screens, what the phone showed and said. */
public final class Ui {
    public static final String PASSWORD = "pw123456";
    /** Log entries before this index came before the steps a test looks at. */
    private static int mark;

    private Ui() {
    }

    /** A mobile number no other test has used, of the form the app accepts (1[3-9] and nine digits). */
    public static String mobile() {
        return "13" + String.format("%09d", System.nanoTime() % 1000000000L);
    }

    /** Submits one of the app's server tasks and lets the app run until it answers: the result it reports, an error fails. */
    @SuppressWarnings("unchecked")
    public static <T> T answer(BaseAsyncTask task) {
        final Object[] got = new Object[2];
        final boolean[] done = {false};
        try {
            for (Method set : task.getClass().getMethods()) {
                if (set.getName().equals("setOnStatusChangeListener")) {
                    Class<?> type = set.getParameterTypes()[0];
                    set.invoke(task, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
                        if (!m.getName().equals("onProgress")) {
                            got[m.getName().equals("onError") ? 1 : 0] = args[0];
                            done[0] = true;
                        }
                        return null;
                    }));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        task.submit();
        if (!await(() -> done[0], 10000) || got[1] != null) {
            throw new AssertionError(task.getClass().getSimpleName() + ": " + got[1]);
        }
        return (T) got[0];
    }

    /** An account on the server with this password (a mobile number as its name), made as RegistActivity makes one; not logged in here. */
    public static UserInfo account(String password) {
        String phone = mobile();
        return answer(new RegistAsyncTask(Host.app(), phone, password, phone, "", ""));
    }

    /** Registers a new user as RegistActivity does, after logging out a user logged in: the app keeps it as the logged-in user. */
    public static UserInfo register() {
        if (Host.app().getLoginUser() != null) {
            Host.app().logout();
        }
        UserInfo u = account(PASSWORD);
        Host.app().saveUserInfo(u, false);
        return u;
    }

    /** Logs out and logs in again as a known user, as FragmentLogin does. */
    public static UserInfo login(String name) {
        Host.app().logout();
        UserInfo u = answer(new LoginAsyncTask(Host.app(), name, MD5Util.md5Digest(PASSWORD)));
        Host.app().saveUserInfo(u, false);
        return u;
    }

    /** The logged-in user as the server holds it now. */
    public static UserInfo serverUser() {
        return answer(new GetUserInfoAsyncTask(Host.app(), Integer.parseInt(Host.app().getLoginUser().getId())));
    }

    /** Posts to the backend as another phone of the same user, or an outside service, would. */
    public static void server(String ma, String... kv) throws Exception {
        StringBuilder q = new StringBuilder("g=android&m=" + ma.replace("/", "&a="));
        for (int i = 0; i < kv.length; i += 2) {
            q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/index.php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(q.toString().getBytes("UTF-8"));
        c.getInputStream().readAllBytes();
    }

    /** Lets the app run until the condition holds or the time is up; whether it holds. */
    public static boolean await(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Host.run(100);
        }
        return true;
    }

    public static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c, new Intent(Host.app(), c)).setup().get();
    }

    /** Taps a view and opens the screen the tap started. */
    public static Activity follow(View v) {
        v.performClick();
        return next(null);
    }

    public static Activity follow(Activity a, int id) {
        a.findViewById(id).performClick();
        return next(a);
    }

    /** Opens the screen the app has just started. */
    public static Activity next(Activity from) {
        Intent next = Host.runUntilStarted(10000);
        if (next == null) {
            throw new AssertionError("nothing started" + (from == null ? "" : " from\n" + Host.describe(from)));
        }
        return Host.open(next);
    }

    /** Opens the screen the app has just started, which must be this one. */
    public static Activity opened(Class<?> expected) {
        Intent i = Host.runUntilStarted(5000);
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return Host.open(i);
    }

    /** Hands the result a finished screen set back to the screen that started it for a result. */
    public static void handBack(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Taps bottom tab i of the main screen. */
    public static void tab(Activity main, int i) {
        ((RadioGroup) main.findViewById(R.id.main_menu_radio)).getChildAt(i).performClick();
        Host.run(1500);
        shadowOf(Host.app()).clearNextStartedActivities();
    }

    /** Taps a view; the app handles at once what the tap posted. */
    public static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps row i of a list or grid, laid out as on a phone's screen. */
    public static void tapRow(AdapterView<?> l, int i) {
        lay(l);
        l.performItemClick(l.getChildAt(i - l.getFirstVisiblePosition()), i, l.getItemIdAtPosition(i));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the first row of a list or grid that shows this text to the user. */
    public static void tapRow(AdapterView<?> l, String text) {
        for (int p = 0; p < l.getAdapter().getCount(); p++) {
            if (shows(l.getAdapter().getView(p, null, l), text)) {
                tapRow(l, p);
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Taps the row holding this text in the topmost list of a window (menus, choice dialogs). */
    public static void pick(String text) {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            AbsListView l = list(roots.get(i));
            for (int r = 0; l != null && r < l.getCount(); r++) {
                if (text.equals(String.valueOf(l.getItemAtPosition(r)))) {
                    tapRow(l, r);
                    return;
                }
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps a view of the dialog the app showed last. */
    public static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    public static void lay(View l) {
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 480, 2000);
    }

    private static AbsListView list(View v) {
        if (v instanceof AbsListView && v.isShown()) {
            return (AbsListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AbsListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    private static boolean shows(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void type(Activity a, int id, String text) {
        type(a.getWindow().getDecorView(), id, text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the screen's view with this id, one outside list rows where there is one (rows may reuse the id). */
    public static String text(Activity a, int id) {
        View v = outsideLists(a.getWindow().getDecorView(), id);
        return v != null ? ((TextView) v).getText().toString() : text(a.getWindow().getDecorView(), id);
    }

    private static View outsideLists(View v, int id) {
        if (v.getId() == id) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && !(v instanceof AdapterView) && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = outsideLists(((ViewGroup) v).getChildAt(i), id);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** The text of the latest toast; null when none was shown since ShadowToast.reset(). */
    public static String toast() {
        return ShadowToast.getLatestToast() == null ? null : ToastLog.shown.get(ToastLog.shown.size() - 1);
    }

    /** Every toast text shown so far. */
    public static List<String> toasts() {
        return ToastLog.shown;
    }

    /** From here on spoken() leaves out what the phone said before. */
    public static void markSpoken() {
        mark = ShadowLog.getLogs().size();
    }

    /** What the phone has said: synthesized texts, and saved syntheses played again shown by their text. */
    public static List<String> spoken() {
        List<String> said = new ArrayList<String>(), l = new ArrayList<String>();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (int n = 0; n < logs.size(); n++) {
            ShadowLog.LogItem i = logs.get(n);
            String s = null;
            if (i.tag.equals("TTS")) {
                said.add(s = i.msg);
            } else if (i.tag.equals("played")) {
                s = i.msg;
                for (String t : said) {
                    if (s.endsWith("_" + MD5Util.stringToMD5(t.substring(0, t.length() - 1)) + ".wav")) {
                        s = t;
                    }
                }
            }
            if (s != null && n >= mark) {
                l.add(s);
            }
        }
        return l;
    }
}
