package com.melsatec.roadexame.adapter;

import android.app.Activity;

import java.util.Calendar;

/** Week row of the exam calendar: the 7 days from the Sunday on or before the given day. */
public class WeekCalendarGridViewAdapter extends CalendarGridViewAdapter {
	public WeekCalendarGridViewAdapter(Activity activity, Calendar calendar) {
		super(activity, calendar, null, true);
	}
}
