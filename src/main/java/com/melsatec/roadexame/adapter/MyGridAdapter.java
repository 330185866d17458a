/*
 * Turns each command into a VoiceButton cell.
 */
package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.view.VoiceButton;

import java.util.List;

/** Grid of VoiceButtons; each cell carries its CommandBean as tag. */
public class MyGridAdapter extends BaseAdapter {
	private Context mContext;
	private List<CommandBean> list;

	public MyGridAdapter(Context mContext, List<CommandBean> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		// list must not be null.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new button is built on every call and convertView is ignored, so no state carries over
		// between cells.
		VoiceButton button = new VoiceButton(mContext);
		button.initCommand(list.get(position));
		return button;
	}
}
