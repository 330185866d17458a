package com.melsatec.roadexame.drive;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melsatec.roadexame.R;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** What the user read: the app shows all its messages through one reused toast, so the text is taken when shown. */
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
        View v = toast.getView();
        TextView m = v == null ? null : (TextView) v.findViewById(R.id.message);
        if (m != null) {
            shown.add(m.getText().toString());
        }
        super.show();
    }
}
