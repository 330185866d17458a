package com.melsatec.roadexame.account;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.R;
import com.melsatec.roadexame.Ui;
import com.melsatec.roadexame.ui.activity.MainActivity;
import com.melsatec.roadexame.ui.fragment.FragmentUsercenter;

import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Shared steps of the account tests. */
final class Account {
    private Account() {
    }

    /** Asks for an SMS code on a screen and returns the code the server sent back to the phone. */
    static String smsCode(Object screen, View button) {
        button.performClick();
        Ui.await(() -> ReflectionHelpers.getField(screen, "vercode_str") != null, 10000);
        return ReflectionHelpers.getField(screen, "vercode_str");
    }

    /** Starts the app and opens the "mine" tab (T3); the fragment it shows. */
    static Fragment mineTab() {
        Host.prepareDevice(39.9087, 116.3975);
        MainActivity main = (MainActivity) Host.start();
        Ui.tab(main, 3);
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
        Ui.type(tab.getView(), R.id.input_username, name);
        Ui.type(tab.getView(), R.id.input_password, pwd);
        tab.getView().findViewById(R.id.lyt_login).performClick();
        Ui.await(() -> Host.app().getLoginUser() != null, 10000);
        Host.run(500);
        for (Fragment f : tab.getFragmentManager().getFragments()) {
            if (f instanceof FragmentUsercenter && !f.isHidden()) {
                return (FragmentUsercenter) f;
            }
        }
        throw new AssertionError("no user centre: " + Ui.toast());
    }

    /** Logs in on the login screen; true when it let the user in. */
    static boolean logIn(Activity login, String name, String pwd) {
        Host.app().setLoginUser(null);
        ShadowToast.reset();
        Ui.type(login, R.id.input_username, name);
        Ui.type(login, R.id.input_password, pwd);
        login.findViewById(R.id.lyt_login).performClick();
        Ui.await(() -> Host.app().getLoginUser() != null || "用户名或密码错误".equals(Ui.toast()), 10000);
        return Host.app().getLoginUser() != null;
    }
}
