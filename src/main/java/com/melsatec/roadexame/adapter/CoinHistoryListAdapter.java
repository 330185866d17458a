package com.melsatec.roadexame.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.CoinHistory;

import java.util.List;

/** Coin ledger rows: what the coins were for, when, and the change. */
public class CoinHistoryListAdapter extends BaseAdapter {
	private Activity context;
	private List<CoinHistory> list;
	private int itemViewResource;

	public CoinHistoryListAdapter(Activity context, List<CoinHistory> list, int itemViewResource) {
		this.context = context;
		this.list = list;
		this.itemViewResource = itemViewResource;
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
			view = LayoutInflater.from(context).inflate(itemViewResource, null);
		}
		CoinHistory item = list.get(position);
		((TextView) view.findViewById(R.id.tv_name)).setText(item.getRemark());
		((TextView) view.findViewById(R.id.tv_time)).setText(item.getCreate_time());
		((TextView) view.findViewById(R.id.tv_money)).setText(item.getCoin() + "金币");
		return view;
	}
}
