/*
 * Shows coupons in the shared row layout; updateListView swaps the list and redraws.
 */
package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melsatec.roadexame.bean.CouponBean;

import java.util.List;

/**
 * Coupons of the coach card (amount, count, validity, taken). With a handler each row posts 3 to
 * edit and 4 to delete its CouponBean; without one the list is read-only.
 */
public class CouponInfoAdapter extends BaseAdapter {
	/** Indexed by time_range - 1. */
	private static final String[] RANGES = {"一星期", "一个月", "三个月", "六个月"};
	private Context mContext;
	private List<CouponBean> list;
	private Handler handler;

	public CouponInfoAdapter(Context mContext, List<CouponBean> list, Handler handler) {
		this.mContext = mContext;
		this.list = list;
		this.handler = handler;
	}

	public void updateListView(List<CouponBean> list) {
		this.list = list;
		notifyDataSetChanged();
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
		// Reuses the holder when the view is recycled.
		RowHolder h = RowHolder.of(mContext, view);
		CouponBean bean = list.get(position);
		// Example: time_range 2 shows "一个月"; 0 or anything above 4 shows no period.
		int range = bean.getTime_range();
		h.title.setText(bean.getAmount() + "元优惠券");
		h.detail.setText("共" + bean.getCoupon_count() + "张  有效期"
				+ (range >= 1 && range <= RANGES.length ? RANGES[range - 1] : ""));
		h.value.setText("已领" + bean.getGet_count());
		// The click sends the whole CouponBean, so the handler edits or deletes that same object.
		RowHolder.action(h.btn1, "编辑", handler, 3, bean);
		RowHolder.action(h.btn2, "删除", handler, 4, bean);
		return h.root;
	}
}
