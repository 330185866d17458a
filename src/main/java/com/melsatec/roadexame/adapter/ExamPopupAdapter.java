/*
 * Lists exam plans in a popup, one row per plan, showing the plan's subject name and a head count.
 * The subject number from each plan indexes subArr, and the head count comes from the people list
 * at the same position. updateListView replaces only the plan list, so people must still hold at
 * least as many entries as the new list.
 */
package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.ExamPlanBean;

import java.util.ArrayList;
import java.util.List;

public class ExamPopupAdapter extends BaseAdapter {
	private List<ExamPlanBean> list = null;
	private Context mContext;
	private ArrayList<Integer> people = new ArrayList<Integer>();
	/**
	 * Indexed by ExamPlanBean.getSubject(), so subjects must be 0 to 5; subject 2, for example,
	 * shows "科目二".
	 */
	String[] subArr={"咨询","科目一","科目二","科目三","科目四","毕业"};
	public ExamPopupAdapter(Context mContext,List<ExamPlanBean> list,ArrayList<Integer> people) {
		this.mContext = mContext;
		this.list=list;
		this.people=people;
	
	}

	/**
	 * Swaps in a new plan list and redraws; the people counts stay as given to the constructor.
	 */
	public void updateListView(List<ExamPlanBean> list) { 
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
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so the item's root layout parameters from XML are not
			// applied against the list.
			view = LayoutInflater.from(mContext).inflate(R.layout.plan_study_item,null);
			viewHolder.plan_item_name = (TextView) view.findViewById(R.id.plan_item_name);
			viewHolder.plan_item_ll = (LinearLayout) view.findViewById(R.id.plan_item_ll);
			viewHolder.tv_popup_subject = (TextView) view.findViewById(R.id.tv_popup_subject);
			viewHolder.tv_popup_people = (TextView) view.findViewById(R.id.tv_popup_people);
			viewHolder.ll_exam_popup_item = (LinearLayout)view.findViewById(R.id.ll_exam_popup_item);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// The shared item layout also holds a plan row, which is hidden here so only the popup row
		// shows.
		viewHolder.plan_item_ll.setVisibility(View.GONE);
		viewHolder.ll_exam_popup_item.setVisibility(View.VISIBLE);
		viewHolder.tv_popup_subject.setText(subArr[list.get(position).getSubject()]);
		// A count of 12 shows as "共12人".
		viewHolder.tv_popup_people.setText("共"+String.valueOf(people.get(position))+"人");
		return view;
	}
	
	 static final class ViewHolder {
		TextView plan_item_name,tv_popup_subject,tv_popup_people;
		LinearLayout plan_item_ll,ll_exam_popup_item;
	}
}
