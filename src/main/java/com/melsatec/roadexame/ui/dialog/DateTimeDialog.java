/*
 * An alert dialog that stacks a date picker above a 24-hour time picker in a scroll view, both
 * seeded from one Calendar. The positive button reads both pickers into a new Calendar with
 * seconds and milliseconds zeroed and passes the resulting Date to the listener. The negative
 * button only closes the dialog.
 */
package com.melsatec.roadexame.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间选择对话框: 确定后把所选日期和时间(精确到分)交给监听者
 */
public class DateTimeDialog extends AlertDialog {

    public interface MyOnDateSetListener {
        void onDateSet(Date date);
    }

    /**
     * Kept as fields so the positive-button callback reads the values the user picked, not the
     * initial ones.
     */
    private final DatePicker datePicker;
    private final TimePicker timePicker;

    /**
     * @param date 初始日期, 为 null 时取当前时间
     */
    public DateTimeDialog(Activity activity, Date date, final MyOnDateSetListener listener) {
        super(activity);
        Calendar c = Calendar.getInstance();
        // Without a date the Calendar stays at the current time.
        if (date != null) {
            c.setTime(date);
        }
        datePicker = new DatePicker(activity);
        // Months are 0-based in both Calendar and DatePicker, so the value passes through
        // unchanged; March is 2 in both.
        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
        timePicker = new TimePicker(activity);
        // The 24-hour view matches HOUR_OF_DAY, so 15:30 shows as 15:30 rather than 3:30 PM.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(layout);
        setView(scrollView);
        setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Calendar picked = Calendar.getInstance();
                picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                // set(...) leaves the milliseconds from getInstance(), so they are cleared here.
                // Picking hh:05 yields hh:05:00.000.
                picked.set(Calendar.MILLISECOND, 0);
                // listener is used without a null check, so a null listener throws when the user
                // confirms.
                listener.onDateSet(picked.getTime());
            }
        });
        // A null click listener only dismisses the dialog.
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }

    /**
     * Toggles visibility. The pickers keep their last values between shows.
     */
    public void hideOrShow() {
        if (isShowing()) {
            dismiss();
        } else {
            show();
        }
    }
}
