package com.melsatec.roadexame.misc;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.Kemu3AppContext;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.asynctask.http.GetUserInfoAsyncTask;
import com.melsatec.roadexame.asynctask.http.RegistAsyncTask;
import com.melsatec.roadexame.bean.SecondCarBean;
import com.melsatec.roadexame.bean.StudentBean;
import com.melsatec.roadexame.bean.UserInfo;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.StudentDao;
import com.melsatec.roadexame.util.UUIDTool;

import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;

/** Shared steps of the misc tests: a fresh user registered through the app, the main screen's tabs. */
final class Coach {
    private Coach() {
    }

    /** Registers a unique mobile number as user through RegistAsyncTask and keeps it as RegistActivity does. */
    static UserInfo register() {
        final Kemu3AppContext app = (Kemu3AppContext) Host.app();
        final Object[] out = new Object[1];
        String mobile = "13" + String.format("%09d", System.nanoTime() % 1000000000L);
        RegistAsyncTask task = new RegistAsyncTask(app, mobile, "secret1", mobile, "", "");
        task.setOnStatusChangeListener(new RegistAsyncTask.onStatusChangeListener() {
            public void onProgress(String msg) {
            }

            public void onError(String msg) {
                out[0] = msg;
            }

            public void onSuccessful(UserInfo user) {
                app.saveUserInfo(user, false);
                out[0] = user;
            }
        });
        task.submit();
        for (int i = 0; i < 100 && out[0] == null; i++) {
            Host.run(100);
        }
        assertNull(out[0] instanceof String ? (String) out[0] : null);
        return (UserInfo) out[0];
    }

    /** Starts the app up to the main screen. */
    static Activity main() {
        Host.prepareDevice(39.9087, 116.3975);
        return Host.start();
    }

    /** Taps bottom tab i of the main screen. */
    static void tab(Activity main, int i) {
        ((RadioGroup) main.findViewById(R.id.main_menu_radio)).getChildAt(i).performClick();
        Host.run(1500);
        shadowOf(Host.app()).clearNextStartedActivities();
    }

    /** Clicks a view and opens the activity that click started. */
    static Activity tap(Activity a, int id) {
        a.findViewById(id).performClick();
        Intent next = Host.runUntilStarted(10000);
        if (next == null) {
            throw new AssertionError("nothing started\n" + Host.describe(a));
        }
        return Host.open(next);
    }

    /** Hands the result a finished child screen set back to the screen that started it. */
    static void deliver(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent,
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Host.run(500);
    }

    /** Stores a student of the logged-in coach as StudentCompileActivity does after its upload. */
    static StudentBean student(String name, String mobile, int subject) {
        StudentBean s = new StudentBean();
        s.setStudent_id(UUIDTool.getUUID());
        s.setName(name);
        s.setMobile(mobile);
        s.setSubject(subject);
        s.setCoach_id(Integer.parseInt(ConfigDao.get("USER_ID", "0")));
        StudentDao.getInstance(Host.app()).batchInsertStudent(Collections.singletonList(s));
        return s;
    }

    /** Sets the date and time pickers of a shown DateTimeDialog and confirms. */
    static void pickDate(Dialog dialog, Calendar at) {
        DatePicker date = find(dialog.getWindow().getDecorView(), DatePicker.class);
        TimePicker time = find(dialog.getWindow().getDecorView(), TimePicker.class);
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        time.setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(at.get(Calendar.MINUTE));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(200);
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The position of the second-hand car of that model in a car list, or -1. */
    static int index(ListView list, String model) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof SecondCarBean && model.equals(((SecondCarBean) o).getCar_type())) {
                return i;
            }
        }
        return -1;
    }

    /** The second-hand car of that model in a car list. */
    static SecondCarBean row(ListView list, String model) {
        int i = index(list, model);
        if (i < 0) {
            throw new AssertionError(model + " not listed\n" + Host.describe((Activity) list.getContext()));
        }
        return (SecondCarBean) list.getAdapter().getItem(i);
    }

    /** Text of the latest toast, also of the app's own toast layout. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        TextView own = t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.message);
        return own != null ? own.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The user as the server holds it now, read through the app's GetUserInfoAsyncTask. */
    static UserInfo serverUser(int id) {
        final Object[] out = new Object[1];
        GetUserInfoAsyncTask task = new GetUserInfoAsyncTask((Kemu3AppContext) Host.app(), id);
        task.setOnStatusChangeListener(new GetUserInfoAsyncTask.onStatusChangeListener() {
            public void onProgress(String msg) {
            }

            public void onError(String msg) {
                out[0] = msg;
            }

            public void onSuccessful(UserInfo user) {
                out[0] = user;
            }
        });
        task.submit();
        for (int i = 0; i < 50 && out[0] == null; i++) {
            Host.run(100);
        }
        return (UserInfo) out[0];
    }
}
