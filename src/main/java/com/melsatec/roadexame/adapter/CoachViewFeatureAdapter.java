/*
 * Shows a string array as centred orange TextViews for a grid; updateListView swaps the array and
 * redraws. The handler argument is not kept.
 */
package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** Grid cells with the coach's feature words. */
public class CoachViewFeatureAdapter extends BaseAdapter {
	private Context mContext;
	private String[] features;

	public CoachViewFeatureAdapter(Context mContext, String[] features, Handler handler) {
		this.mContext = mContext;
		this.features = features;
	}

	public void updateListView(String[] features) {
		this.features = features;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// features must not be null, or counting fails.
		return features.length;
	}

	@Override
	public Object getItem(int position) {
		return features[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled view is one this method made, so styling is done only on creation and the
		// text is set on every call.
		TextView tv = (TextView) view;
		if (tv == null) {
			tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(8, 12, 8, 12);
			tv.setTextColor(Color.parseColor("#FF6600"));
		}
		tv.setText(features[position]);
		return tv;
	}
}
