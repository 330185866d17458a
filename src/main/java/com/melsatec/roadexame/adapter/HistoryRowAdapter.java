/*
 * Base for the history lists: it owns the list, inflates the given row layout and leaves field
 * filling to bind.
 */
package com.melsatec.roadexame.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsatec.roadexame.R;

import java.util.List;

/** Rows of a history list (coin_history_item): what, when and how much. */
abstract class HistoryRowAdapter<T> extends BaseAdapter {
	private Activity context;
	private List<T> list;
	private int itemViewResource;

	HistoryRowAdapter(Activity context, List<T> list, int itemViewResource) {
		this.context = context;
		this.list = list;
		this.itemViewResource = itemViewResource;
	}

	/**
	 * Called on every getView, both for new and recycled rows.
	 */
	abstract void bind(T item, TextView name, TextView time, TextView money);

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
			// The layout is inflated once per row and then reused through convertView.
			view = LayoutInflater.from(context).inflate(itemViewResource, null);
		}
		// The layout must contain tv_name, tv_time and tv_money, or bind gets null views.
		bind(list.get(position), (TextView) view.findViewById(R.id.tv_name),
				(TextView) view.findViewById(R.id.tv_time), (TextView) view.findViewById(R.id.tv_money));
		return view;
	}
}
