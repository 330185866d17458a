package com.melsatec.roadexame.voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.ui.activity.MainActivity;
import com.melsatec.roadexame.util.MD5Util;
import com.melsatec.roadexame.view.SingleSelectDialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Shared steps of the voice tests: the phone's part (bound services run, audio files play) and the user's taps. */
final class Voice {
    /** Log entries before this index came before the user's steps. */
    private static int mark;

    private Voice() {
    }

    /** Starts the app to its home tab on a phone with its storage mounted that creates the services MainActivity binds and plays audio files. */
    static MainActivity home() {
        System.setProperty("robolectric.bindRealServices", "true");
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            Log.i("played", ReflectionHelpers.<String>getField(ds, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Host.prepareDevice(39.9087, 116.3975);
        MainActivity main = (MainActivity) Host.start();
        Host.run(1500);
        mark = ShadowLog.getLogs().size();
        return main;
    }

    /** Taps a view and opens the screen it starts. */
    static Activity open(Activity a, int id) {
        a.findViewById(id).performClick();
        return next(a);
    }

    /** Opens the screen the app has just started. */
    static Activity next(Activity from) {
        Intent next = Host.runUntilStarted(3000);
        if (next == null) {
            throw new AssertionError("nothing started from\n" + Host.describe(from));
        }
        return Host.open(next);
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        wait(0);
    }

    /** Taps row p of a list or grid. */
    static void tapRow(AdapterView<?> list, int p) {
        View row = list.getAdapter().getView(p, null, list);
        list.performItemClick(row, p, list.getAdapter().getItemId(p));
        wait(0);
    }

    /** Taps the first row of a list or grid that shows this text to the user. */
    static void tapRow(AdapterView<?> list, String text) {
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            if (shows(list.getAdapter().getView(p, null, list), text)) {
                tapRow(list, p);
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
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

    /** Picks an item in the open single-choice dialog. */
    static void pick(String item) {
        SingleSelectDialog d = (SingleSelectDialog) ShadowDialog.getLatestDialog();
        tapRow((AdapterView<?>) d.findViewById(R.id.single_select_list), Arrays.asList(d.allItems).indexOf(item));
    }

    /** Types into the open input dialog and confirms. */
    static void enter(String value) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialog_input_value)).setText(value);
        d.findViewById(R.id.dialog_generic_btn_button2).performClick();
        wait(0);
    }

    /** Confirms the open dialog_confirm dialog. */
    static void confirm() {
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.dialog_generic_btn_button2).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lets the phone's clock run on by whole seconds (speech pauses, delayed tips). */
    static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** What the phone has said since home(): synthesized texts, and saved syntheses played again shown by their text. */
    static List<String> spoken() {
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

    /** Whether a toast, plain or the app's own view, showed this text. */
    static boolean toasted(String text) {
        for (Toast t : shadowOf(Host.app()).getShownToasts()) {
            TextView v = t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.message);
            if (v != null && text.equals(v.getText().toString())) {
                return true;
            }
        }
        return ShadowToast.showedToast(text);
    }
}
