package com.melsatec.roadexame.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.DrawHistoryBean;

import java.util.List;

/** Withdrawal rows: state ("Y" paid, "N" failed, else pending), time and amount. */
public class DrawHistoryListAdapter extends BaseAdapter {
	private Activity context;
	private List<DrawHistoryBean> list;
	private int itemViewResource;

	public DrawHistoryListAdapter(Activity context, List<DrawHistoryBean> list, int itemViewResource) {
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
		DrawHistoryBean item = list.get(position);
		String status = item.getStatus();
		((TextView) view.findViewById(R.id.tv_name)).setText(
				"Y".equals(status) ? "提现成功" : "N".equals(status) ? "提现失败" : "提现处理中");
		((TextView) view.findViewById(R.id.tv_time)).setText(item.getCreate_time());
		((TextView) view.findViewById(R.id.tv_money)).setText(item.getAmount() + "元");
		return view;
	}
}
