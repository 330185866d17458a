/*
 * Fills a grid with one VoiceButton per CommandBean, each set up through initCommand with the
 * command at that position.
 */
package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melsatec.roadexame.bean.CommandBean;
import com.melsatec.roadexame.util.Trace;
import com.melsatec.roadexame.view.VoiceButton;

import java.util.ArrayList;
import java.util.List;

public class Kemu3ManuallyGridAdapter extends BaseAdapter {
	private int type = 0;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Static, so each constructor call replaces the list that every instance counts and binds
	 * from.
	 */
	public static List<CommandBean> menu_list = new ArrayList<CommandBean>();

	public Kemu3ManuallyGridAdapter(Context c, List<CommandBean> items) {
		Trace.e("-->语音项目数量:" + items);
		this.mContext = c;
		inflater = LayoutInflater.from(mContext);
		this.menu_list = items;
	}

	public int getCount() {
		return menu_list.size();
	}

	public Object getItem(int position) {
		// Returns the position index, not the command.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh button is built on each call and convertView is ignored, so no state carries
		// over between rows.
		VoiceButton voiceButton = new VoiceButton(mContext);
		voiceButton.initCommand(menu_list.get(position));
		return voiceButton;
	}

	static class ViewHolder {
	}

}
