package com.melsatec.roadexame.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.RegistAsyncTask;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.ui.activity.MainActivity;
import com.melsatec.roadexame.ui.fragment.FragmentUsercenter;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

/** Shared steps of the account tests. */
final class Account {
    private Account() {
    }

    static Kemu3AppContext app() {
        return (Kemu3AppContext) Host.app();
    }

    /** After a test: wipes the app's data and the config rows ConfigDao keeps in a static cache, as a fresh install. */
    static void wipe() {
        Host.wipeData();
        ReflectionHelpers.setStaticField(ConfigDao.class, "allCofig", null);
        ReflectionHelpers.setStaticField(ConfigDao.class, "dao", null);
    }

    /** A mobile number no other test has used. */
    static String mobile() {
        return "1" + String.format("%010d", System.nanoTime() % 10000000000L);
    }

    /** An account on the server, made as RegistActivity makes one, without logging in here. */
    static String register(String pwd) {
        String phone = mobile();
        final String[] err = {null};
        final boolean[] done = {false};
        RegistAsyncTask t = new RegistAsyncTask(app(), phone, pwd, phone, "", "");
        t.setOnStatusChangeListener(new RegistAsyncTask.onStatusChangeListener() {
            public void onProgress(String m) {
            }

            public void onError(String m) {
                err[0] = m;
                done[0] = true;
            }

            public void onSuccessful(UserInfo u) {
                done[0] = true;
            }
        });
        t.submit();
        await(() -> done[0], 10000);
        assertTrue("register: " + err[0], done[0] && err[0] == null);
        return phone;
    }

    /** Gives the phone an ANDROID_ID of its own, the account the QQ sign-in answers with. */
    static void qqDevice() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(System.nanoTime()));
    }

    /** Asks for an SMS code on a screen and returns the code the server sent back to the phone. */
    static String smsCode(Object screen, View button) {
        button.performClick();
        await(() -> ReflectionHelpers.getField(screen, "vercode_str") != null, 10000);
        return ReflectionHelpers.getField(screen, "vercode_str");
    }

    /** Starts the app and opens the "mine" tab (T3); the fragment it shows. */
    static Fragment mineTab() {
        Host.prepareDevice(39.9087, 116.3975);
        MainActivity main = (MainActivity) Host.start();
        ((RadioGroup) main.findViewById(R.id.main_menu_radio)).getChildAt(3).performClick();
        Host.run(300);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    /** Starts the app, logs in on the "mine" tab with name and password; the user centre it then shows. */
    static FragmentUsercenter loggedIn(String name, String pwd) {
        Fragment tab = mineTab();
        type(tab.getView(), R.id.input_username, name);
        type(tab.getView(), R.id.input_password, pwd);
        tab.getView().findViewById(R.id.lyt_login).performClick();
        await(() -> app().getLoginUser() != null, 10000);
        Host.run(500);
        for (Fragment f : tab.getFragmentManager().getFragments()) {
            if (f instanceof FragmentUsercenter && !f.isHidden()) {
                return (FragmentUsercenter) f;
            }
        }
        throw new AssertionError("no user centre: " + toast());
    }

    /** Logs in on the login screen; true when it let the user in. */
    static boolean logIn(Activity login, String name, String pwd) {
        app().setLoginUser(null);
        ShadowToast.reset();
        type(login.getWindow().getDecorView(), R.id.input_username, name);
        type(login.getWindow().getDecorView(), R.id.input_password, pwd);
        login.findViewById(R.id.lyt_login).performClick();
        await(() -> app().getLoginUser() != null || "用户名或密码错误".equals(toast()), 10000);
        return app().getLoginUser() != null;
    }

    /** Posts to the backend as another phone of the same user would. */
    static void server(String ma, String... kv) throws Exception {
        StringBuilder q = new StringBuilder("g=android&m=" + ma.replace("/", "&a="));
        for (int i = 0; i < kv.length; i += 2) {
            q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/index.php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(q.toString().getBytes("UTF-8"));
        c.getInputStream().readAllBytes();
    }

    /** Taps item i of the single-choice dialog on screen ("从图库选择" is item 1). */
    static void choose(int i) {
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.single_select_list);
        shadowOf(items).populateItems();
        items.performItemClick(items.getChildAt(i), i, i);
    }

    static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c, new Intent(Host.app(), c)).setup().get();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the last toast: the app's toasts are a custom view with one text. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null || t.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) t.getView().findViewById(com.melsatec.roadexame_core.R.id.message)).getText().toString();
    }

    /** Lets the app run until the condition holds or the time is up. */
    static boolean await(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Host.run(100);
        }
        return true;
    }
}
