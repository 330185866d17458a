/*
 * Shows string options as simple list rows and colours the selected one blue.
 */
package com.melsatec.roadexame.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** Options of the drop-down SpinerPopWindow; the selected one is highlighted. */
public class SpinnerAdapter extends BaseAdapter {
	/** Told which option was picked. */
	public interface IOnItemSelectListener {
		/**
		 * pos is the index of the picked option in the list.
		 */
		void onItemClick(int pos);
	}

	private Activity mContext;
	private List<String> list;
	/**
	 * Starts at 0, so the first option is highlighted until refreshData sets another.
	 */
	private int selected;

	public SpinnerAdapter(Activity mContext, List<String> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void refreshData(List<String> list, int selected) {
		this.list = list;
		this.selected = selected;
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
		if (view == null) {
			// Platform layout inflated once and reused through convertView.
			view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, null);
		}
		TextView tv = (TextView) view.findViewById(android.R.id.text1);
		tv.setText(list.get(position));
		// Colour is set on every call, so a recycled row never keeps an old highlight.
		tv.setTextColor(position == selected ? Color.parseColor("#2196F3") : Color.BLACK);
		return view;
	}
}
