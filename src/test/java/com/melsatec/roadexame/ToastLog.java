package com.melsatec.roadexame;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** What the user read: the app shows its messages through one reused toast, so each text is taken when shown. */
@Implements(Toast.class)
public class ToastLog extends ShadowToast {
    static final List<String> shown = new ArrayList<>();

    @RealObject
    private Toast toast;

    @Resetter
    public static void reset() {
        ShadowToast.reset();
        shown.clear();
    }

    @Implementation
    protected void show() {
        super.show();
        View v = toast.getView();
        TextView m = v == null ? null : (TextView) v.findViewById(R.id.message);
        shown.add(m != null ? m.getText().toString() : getTextOfLatestToast());
    }
}
