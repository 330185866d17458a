/*
 * Small view helpers that force a view's height through its layout params and start or stop a
 * looping alpha blink on a button.
 */
package com.melsatec.roadexame.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;

public class ViewUtils {

    public static void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }

    /** 按钮闪烁，直到stopFlick */
    public static void startFlick(Button button) {
        Animation anim = new AlphaAnimation(1.0f, 0.2f);
        anim.setDuration(500);
        anim.setRepeatCount(Animation.INFINITE);
        // Reverse mode fades to 20% opacity and back, so one full blink takes one second.
        anim.setRepeatMode(Animation.REVERSE);
        button.startAnimation(anim);
    }

    public static void stopFlick(Button button) {
        button.clearAnimation();
    }
}
