package com.melsatec.roadexame.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.ExamPlanBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Month grid of the exam calendar: 6 weeks from the Sunday on or before the 1st. Every cell has
 * id 5000 + position and a ViewHolder tag whose dayTxt carries the day as "yyyy-MM-dd". Days with
 * an exam plan are red, days of other months grey; today's cell (POSITION) has sign_calendar_bg,
 * and a disabled cell marks the selection.
 */
public class CalendarGridViewAdapter extends BaseAdapter {
	/** Position of today's cell, -1 when today is not shown. */
	public int POSITION = -1;
	/** The cell views, in grid order. */
	public List<View> viewList = new ArrayList<View>();

	public CalendarGridViewAdapter(Activity activity, Calendar calendar, List<ExamPlanBean> plans) {
		this(activity, calendar, plans, false);
	}

	protected CalendarGridViewAdapter(Activity activity, Calendar calendar, List<ExamPlanBean> plans,
			boolean week) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String today = format.format(Calendar.getInstance().getTime());
		Set<String> planDates = new HashSet<String>();
		if (plans != null) {
			for (ExamPlanBean plan : plans) {
				planDates.add(plan.getExam_date());
			}
		}
		Calendar day = (Calendar) calendar.clone();
		int month = day.get(Calendar.MONTH);
		if (!week) {
			day.set(Calendar.DAY_OF_MONTH, 1);
		}
		day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
		for (int i = 0; i < (week ? 7 : 42); i++) {
			String date = format.format(day.getTime());
			LinearLayout cell = new LinearLayout(activity);
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(0, 16, 0, 16);
			cell.setId(5000 + i);
			ViewHolder holder = new ViewHolder();
			holder.dayTxt = new TextView(activity);
			holder.dayTxt.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			holder.dayTxt.setTag(date);
			if (planDates.contains(date)) {
				holder.dayTxt.setTextColor(Color.RED);
			} else if (!week && day.get(Calendar.MONTH) != month) {
				holder.dayTxt.setTextColor(Color.GRAY);
			} else {
				holder.dayTxt.setTextColor(Color.BLACK);
			}
			cell.addView(holder.dayTxt);
			cell.setTag(holder);
			if (date.equals(today)) {
				POSITION = i;
				cell.setBackgroundResource(R.drawable.sign_calendar_bg);
			} else {
				StateListDrawable bg = new StateListDrawable();
				bg.addState(new int[] {-android.R.attr.state_enabled}, new ColorDrawable(0xFFBBDEFB));
				cell.setBackgroundDrawable(bg);
			}
			viewList.add(cell);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public Object getItem(int position) {
		return viewList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return viewList.get(position);
	}

	public static class ViewHolder {
		public TextView dayTxt;
	}
}
