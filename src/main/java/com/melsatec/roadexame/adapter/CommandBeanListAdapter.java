package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melsatec.roadexame.bean.CommandBean;

import java.util.ArrayList;

/**
 * Voice commands for the drag-sort list: name, short name, hidden mark (isHidden 2), and a drag
 * mark while sorting is on.
 */
public class CommandBeanListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<CommandBean> list;
	private boolean dragable = false;

	public CommandBeanListAdapter(Context mContext, ArrayList<CommandBean> list) {
		this.mContext = mContext;
		this.list = list;
	}

	public void setData(ArrayList<CommandBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setDragable(boolean dragable) {
		this.dragable = dragable;
		notifyDataSetChanged();
	}

	/** Moves the item at from to to, as the list shows it after a drop. */
	public void moveItem(int from, int to) {
		list.add(to, list.remove(from));
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public CommandBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		RowHolder h = RowHolder.of(mContext, view);
		CommandBean cmd = list.get(position);
		h.title.setText(cmd.getName());
		h.detail.setText((cmd.getShortName() == null ? "" : cmd.getShortName())
				+ (cmd.getIsHidden() == 2 ? "  (已隐藏)" : ""));
		h.value.setText(dragable ? "≡" : "");
		return h.root;
	}
}
