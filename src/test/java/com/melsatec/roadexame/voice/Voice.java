package com.melsatec.roadexame.voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.ui.activity.MainActivity;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Shared steps of the voice tests: the app at its home tab, input dialogs, the phone's clock. */
final class Voice {
    private Voice() {
    }

    /** Starts the app to its home tab; spoken() then tells only what is said after the start. */
    static MainActivity home() {
        Host.prepareDevice(39.9087, 116.3975);
        MainActivity main = (MainActivity) Host.start();
        Host.run(1500);
        Ui.markSpoken();
        return main;
    }

    /** Types into the open input dialog and confirms. */
    static void enter(String value) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialog_input_value)).setText(value);
        d.findViewById(R.id.dialog_generic_btn_button2).performClick();
        wait(0);
    }

    /** Lets the phone's clock run on by whole seconds (speech pauses, delayed tips). */
    static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
