/*
 * Shows CommandBean names as grid cells whose background and text colour depend on a theme string
 * and on the history of command ids passed to setCurrentCmdId. The theme picks a background
 * drawable for "sanlian", "weier" and "anhui", and a transparent one otherwise. currentlist keeps
 * ids in the order they became current, so its last entry is the running command. Cells whose id
 * appears earlier are coloured as done, and the last one as current.
 */
package com.melsatec.roadexame.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.CommandBean;

import java.util.ArrayList;
import java.util.List;

public class Kemu3GridListAdapter extends BaseAdapter {
	private Context context;
	private List<CommandBean> commandList = new ArrayList<CommandBean>();

	/**
	 * Ordered history of command ids. setCurrentCmdId moves an id to the end, so the last entry is
	 * always the current one.
	 */
	private ArrayList<Integer> currentlist = new ArrayList<Integer>();

	private int onclick = -1;

	/**
	 * Theme key. When empty, the cell gets a transparent background and green text.
	 */
	String type = "";

	public Kemu3GridListAdapter(Context context, List<CommandBean> commandList) {
		this.context = context;
		this.commandList = commandList;

	}

	public Kemu3GridListAdapter(Context context, List<CommandBean> commandList,
			String type) {
		this.context = context;
		this.commandList = commandList;
		this.type = type;
	}

	@Override
	public int getCount() {
		return commandList.size();
	}

	@Override
	public Object getItem(int position) {
		return commandList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position itself as the id.
		return position;
	}

	/**
	 * True when the row's id matches any entry except the last, so the current command is not
	 * counted as done. Example: for [4, 7], id 4 gives true and id 7 gives false. A one-entry list
	 * never matches.
	 */
	private boolean isExistsPosition(List<Integer> list, int position) {
		boolean isExists = false;
		if (list != null) {
			for (int i = 0; i < list.size() - 1; i++) {
				if (list.get(i) == commandList.get(position).getId()) {
					isExists = true;
				}
			}
		}
		return isExists;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder h;
		if (view == null) {
			h = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.dl_textview, parent, false);
			
			h.duolun_name = (TextView) view.findViewById(R.id.duolun_name);
			h.duolun_gridview = (LinearLayout) view
					.findViewById(R.id.duolun_gridview);
			
			view.setTag(h);

		} else {
			h = (ViewHolder) view.getTag();
		}

		h.duolun_name.setText(commandList.get(position).getName());
		// Any text colour set in this block is always replaced by the colour block below; only the
		// background choice lasts.
		if (type != null && type.equals("sanlian")) {
			h.duolun_name.setTextColor(Color.parseColor("#ffffff"));
			h.duolun_gridview.setBackgroundResource(R.drawable.km3auto_sl_btn);
		} else if (type != null && type.equals("weier")) {

			h.duolun_gridview.setBackgroundResource(R.drawable.btn_blue);

		}

		else if (type != null && type.equals("anhui")) {
			h.duolun_name.setTextColor(Color.parseColor("#ffffff"));
			h.duolun_gridview.setBackgroundResource(R.drawable.km3auto_ah_btn);
		}

		else {
			h.duolun_gridview.setBackgroundResource(R.color.transparent);
		}

		// Precedence is: earlier in the history means blue, the last entry means red, and
		// otherwise the theme default applies (white for "sanlian" and "anhui", green otherwise).
		if (currentlist.size() > 0) {
			if (isExistsPosition(currentlist, position)) {
				h.duolun_name.setTextColor(Color.parseColor("#4990cf"));
			} else if (commandList.get(position).get_id() == currentlist
					.get(currentlist.size() - 1)) {// 当前行驶位置
				h.duolun_name.setTextColor(Color.parseColor("#ff0000"));
			} else {
				if (type != null
						&& (type.equals("sanlian") || type.equals("anhui"))) {
					h.duolun_name.setTextColor(Color.parseColor("#ffffff"));
				} else {
					h.duolun_name.setTextColor(Color.parseColor("#008000"));
				}
			}
		} else {
			if (type != null
					&& (type.equals("sanlian") || type.equals("anhui"))) {
				h.duolun_name.setTextColor(Color.parseColor("#ffffff"));
			} else {
				h.duolun_name.setTextColor(Color.parseColor("#008000"));
			}
		}

		return view;
	}

	/**
	 * A non-negative id is removed from wherever it sits and appended, so [2, 5, 8] with 5 becomes
	 * [2, 8, 5]. A negative value clears the history and returns every cell to its theme default.
	 */
	public void setCurrentCmdId(int currentPosition) {
		if (currentPosition >= 0) {
			for (int i = 0; i < currentlist.size(); i++) {
				if (currentlist.get(i).equals(currentPosition)) {
					currentlist.remove(i);
				}
			}
			currentlist.add(currentPosition);
		} else {
			currentlist.clear();
		}
		this.notifyDataSetChanged();
	}

	class ViewHolder {

		TextView duolun_name;
		LinearLayout duolun_gridview;

	}

}
