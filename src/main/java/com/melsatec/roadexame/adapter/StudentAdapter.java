/*
 * Shows students in the shared row layout with their subject stage; a contact button and a pass
 * button each report to the handler.
 */
package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melsatec.roadexame.bean.StudentBean;
import com.melsatec.roadexame.dao.StudentDao;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Students of one subject tab. "联系" posts 1 (call/SMS dialog); "通过" moves the student to the
 * next subject with today's finish time and posts 2 so both tabs refresh.
 */
public class StudentAdapter extends BaseAdapter {
	/**
	 * Indexed by StudentBean subject, 0 to 5; a value outside that range throws in getView.
	 */
	private static final String[] SUBJECTS = {"咨询", "科目一", "科目二", "科目三", "科目四", "毕业"};
	private Context mContext;
	private List<StudentBean> list;
	private Handler handler;

	public StudentAdapter(Context mContext, List<StudentBean> list, Handler handler) {
		this.mContext = mContext;
		this.list = list;
		this.handler = handler;
	}

	public void updateListView(List<StudentBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		RowHolder h = RowHolder.of(mContext, view);
		final StudentBean student = list.get(position);
		h.title.setText(student.getName());
		h.detail.setText(student.getMobile());
		// Example: subject 2 shows "科目二".
		h.value.setText(SUBJECTS[student.getSubject()]);
		RowHolder.action(h.btn1, "联系", handler, 1, student);
		h.btn2.setText("通过");
		// Hidden at index 5 ("毕业"), so a student can never be moved past the last stage.
		h.btn2.setVisibility(student.getSubject() < SUBJECTS.length - 1 ? View.VISIBLE : View.GONE);
		h.btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Changes the bean in place, so the row's list item already shows the new stage
				// before the handler refreshes.
				student.setSubject(student.getSubject() + 1);
				// Example: a click shows a time such as "2024-01-05 14:30" in this format.
				student.setStage_finish_time(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
				// Saved before the message is sent, so the handler's refresh reads the updated
				// record.
				StudentDao.getInstance(mContext).update(student);
				handler.obtainMessage(2, student).sendToTarget();
			}
		});
		return h.root;
	}
}
