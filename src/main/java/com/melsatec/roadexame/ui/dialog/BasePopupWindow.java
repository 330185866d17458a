/*
 * A PopupWindow that is focusable and has a transparent background. Helpers find views inside its
 * content view and show it at the top centre of a window, anchored either on a given view or on an
 * activity's content.
 */
package com.melsatec.roadexame.ui.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹出窗口基类: 按返回键或点窗外关闭
 */
public class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(View contentView, int width, int height) {
        // true makes the popup focusable, so it receives key events such as back.
        super(contentView, width, height, true);
        // ColorDrawable(0) is fully transparent. A background drawable lets touches outside
        // dismiss the popup on older platforms.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public View findViewById(int id) {
        // Searches only the popup's own content view, not the activity's.
        return getContentView().findViewById(id);
    }

    /** 显示在 parent 所在窗口的顶部居中 */
    public void showViewTopCenter(View parent) {
        showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /** 以 activity 内容视图的第一个子视图为锚点, 须已 setContentView */
    public void showViewTopCenter(Activity act) {
        // The anchor only identifies the window. Before setContentView the content view has no
        // child, so the anchor is null.
        showViewTopCenter(((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0));
    }
}
