package com.melsatec.roadexame.drive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.asynctask.http.BaseListener;
import com.melsatec.roadexame.asynctask.http.LoginAsyncTask;
import com.melsatec.roadexame.asynctask.http.RegistAsyncTask;
import com.melsatec.roadexame.asynctask.http.TransferCoinsAsyncTask;
import com.melsatec.roadexame.bean.Line;
import com.melsatec.roadexame.bean.LocRecord;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.dao.RoadMapDao;
import com.melsatec.roadexame.service.AutoPlayService;
import com.melsatec.roadexame.service.voice.PlayVoiceService;
import com.melsatec.roadexame.util.MD5Util;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The phone's side of the driving jobs (bound services, fixes along a route) and what the user hears and reads. */
final class Drive {
    /** Where the test routes start; they run north from here. */
    static final double LAT = 39.9000, LNG = 116.3975;
    static String name, password = "pw123456";

    private Drive() {
    }

    static Kemu3AppContext app() {
        return (Kemu3AppContext) Host.app();
    }

    /** The system creates a bound service when an activity binds it: MainActivity binds these two. */
    static void services() {
        for (Class<? extends Service> c : new Class[] {AutoPlayService.class, PlayVoiceService.class}) {
            Intent i = new Intent(Host.app(), c);
            Service s = Robolectric.buildService(c, i).create().get();
            shadowOf(Host.app()).setComponentNameAndServiceForBindServiceForIntent(i, new ComponentName(Host.app(), c), s.onBind(i));
        }
    }

    static List<String> spoken() {
        List<String> l = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TTS")) {
            l.add(item.msg);
        }
        return l;
    }

    /** The app's messages shown so far (needs the ToastLog shadow). */
    static List<String> toasts() {
        return ToastLog.shown;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Saves a route of built-in commands (ex_all_cmd ids), a point every 200 m north from 100 m past LAT. */
    static int route(String lineName, int... cmdIds) {
        Line line = new Line();
        line.setLineName(lineName);
        line.setStatus(1);
        RoadMapDao.get(app()).saveLine(line);
        int id = RoadMapDao.get(app()).findAllLines().get(0).get_id();
        for (int i = 0; i < cmdIds.length; i++) {
            LocRecord r = new LocRecord();
            r.setLatitude(LAT + (100 + 200 * i) / 111195.0);
            r.setLongitude(LNG);
            r.setCmdId(cmdIds[i]);
            r.setRoadMapId(String.valueOf(id));
            RoadMapDao.get(app()).save(r);
        }
        return id;
    }

    /** Drives north from {@code from} to {@code to} metres past LAT, a fix every 20 m (speed in m/s). */
    static void drive(int from, int to, float speed) {
        for (int m = from; m <= to; m += 20) {
            Host.fix(LAT + m / 111195.0, LNG, speed);
            Host.run(400);
        }
    }

    /** Collects an app task's answer; an error fails the test. */
    private static class Answer<T> implements BaseListener {
        T value;

        public void onProgress(String msg) {
        }

        public void onError(String msg) {
            throw new AssertionError(msg);
        }

        T await() {
            for (int i = 0; i < 100 && value == null; i++) {
                Host.run(100);
            }
            return value;
        }
    }

    /** Registers a new account as RegistActivity does; the app keeps it as the logged-in user. */
    static UserInfo register() {
        name = "u" + System.nanoTime();
        class Reg extends Answer<UserInfo> implements RegistAsyncTask.onStatusChangeListener {
            public void onSuccessful(UserInfo user) {
                app().saveUserInfo(user, false);
                value = user;
            }
        }
        Reg a = new Reg();
        RegistAsyncTask t = new RegistAsyncTask(app(), name, password, name, "", "");
        t.setOnStatusChangeListener(a);
        t.submit();
        return a.await();
    }

    /** A new account that gave its 10 starting coins to a friend's account: it has none left. */
    static void registerBroke() {
        String friend = register().getUsername();
        app().logout();
        register();
        class Sent extends Answer<Integer> implements TransferCoinsAsyncTask.onStatusChangeListener {
            public void onSuccessful(int left) {
                value = left;
            }
        }
        Sent a = new Sent();
        TransferCoinsAsyncTask t = new TransferCoinsAsyncTask(app(), friend, 10);
        t.setOnStatusChangeListener(a);
        t.submit();
        a.await();
    }

    /** What the server holds for the logged-in account now (a fresh login). */
    static UserInfo serverUser() {
        class Login extends Answer<UserInfo> implements LoginAsyncTask.onStatusChangeListener {
            public void onSuccessful(UserInfo user) {
                value = user;
            }
        }
        UserInfo me = app().getLoginUser();
        app().setLoginUser(null); // the task refuses to run for a logged-in user
        Login a = new Login();
        LoginAsyncTask t = new LoginAsyncTask(app(), name, MD5Util.md5Digest(password));
        t.setOnStatusChangeListener(a);
        t.submit();
        UserInfo got = a.await();
        app().setLoginUser(me);
        return got;
    }
}
