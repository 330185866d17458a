/*
 * Shows insurance offers in the shared row layout; rows have no action buttons.
 */
package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melsatec.roadexame.bean.SafeBean;

import java.util.List;

/** Insurance offers: name, description with sales and rewards, price. */
public class SafeAdapter extends BaseAdapter {
	private Context mContext;
	private List<SafeBean> list;

	public SafeAdapter(Context mContext, List<SafeBean> list) {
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
	public View getView(int position, View view, ViewGroup parent) {
		RowHolder h = RowHolder.of(mContext, view);
		SafeBean bean = list.get(position);
		h.title.setText(bean.getInsure_name());
		// Example: desc "A", 10 sold, rewards 5 and 20 give "A\n已售10份，奖励5元/20金币".
		h.detail.setText(bean.getInsure_desc() + "\n已售" + bean.getBuy_count() + "份，奖励"
				+ bean.getReward_money_count() + "元/" + bean.getReward_coin_count() + "金币");
		h.value.setText(bean.getInsure_price() + "元");
		return h.root;
	}
}
