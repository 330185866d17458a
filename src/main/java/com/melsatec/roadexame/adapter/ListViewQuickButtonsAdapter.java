package com.melsatec.roadexame.adapter;

import android.content.Context;

import com.melsatec.roadexame.bean.CommandBean;

import java.util.List;

/** One VoiceButton per command for the quick-button strip of the drive screen. */
public class ListViewQuickButtonsAdapter extends MyGridAdapter {

	public ListViewQuickButtonsAdapter(Context mContext, List<CommandBean> list) {
		super(mContext, list);
	}
}
