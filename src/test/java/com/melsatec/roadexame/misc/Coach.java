package com.melsatec.roadexame.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.melsatec.roadexame.Host;
import com.melsatec.roadexame.bean.SecondCarBean;
import com.melsatec.roadexame.bean.StudentBean;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.StudentDao;
import com.melsatec.roadexame.util.UUIDTool;

import java.util.Calendar;
import java.util.Collections;

/** Shared steps of the misc tests: the started app, the coach's students, date pickers, second-hand car lists. */
final class Coach {
    private Coach() {
    }

    /** Starts the app up to the main screen. */
    static Activity main() {
        Host.prepareDevice(39.9087, 116.3975);
        return Host.start();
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
}
