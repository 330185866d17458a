/*
 * Lists consultation sign-ups in the shared row layout, one row per bean, with a call button that
 * hands the phone number to the handler.
 */
package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melsatec.roadexame.bean.ConsultationBean;

import java.util.List;

/** Sign-ups from the share pages: name, time, phone; the call button posts 1 with the phone. */
public class ConsultationAdapter extends BaseAdapter {
	private Context mContext;
	private List<ConsultationBean> list;
	private Handler handler;

	public ConsultationAdapter(Context mContext, List<ConsultationBean> list, Handler handler) {
		this.mContext = mContext;
		this.list = list;
		this.handler = handler;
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
		// A recycled row already carries its holder in the tag, so no inflation happens.
		RowHolder h = RowHolder.of(mContext, view);
		ConsultationBean bean = list.get(position);
		h.title.setText(bean.getName());
		h.detail.setText(bean.getCreate_time());
		h.value.setText(bean.getMobile());
		// With a null handler the button is hidden; otherwise a click sends what 1 with the mobile
		// string.
		RowHolder.action(h.btn1, "拨打", handler, 1, bean.getMobile());
		return h.root;
	}
}
