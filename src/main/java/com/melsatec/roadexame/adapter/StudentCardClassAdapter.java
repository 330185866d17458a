package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melsatec.roadexame.bean.ClassSizeBean;

import java.util.List;

/**
 * Class types of the coach card (name, car type, remark, price). With a handler each row posts 1
 * to edit and 2 to delete its ClassSizeBean; without one the list is read-only.
 */
public class StudentCardClassAdapter extends BaseAdapter {
	private Context mContext;
	private List<ClassSizeBean> list;
	private Handler handler;

	public StudentCardClassAdapter(Context mContext, List<ClassSizeBean> list, Handler handler) {
		this.mContext = mContext;
		this.list = list;
		this.handler = handler;
	}

	public void updateListView(List<ClassSizeBean> list) {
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
		RowHolder h = RowHolder.of(mContext, view);
		ClassSizeBean bean = list.get(position);
		h.title.setText(bean.getName());
		h.detail.setText(bean.getCar_type_name() + "  " + (bean.getRemark() == null ? "" : bean.getRemark()));
		h.value.setText(bean.getPrice() + "元");
		RowHolder.action(h.btn1, "编辑", handler, 1, bean);
		RowHolder.action(h.btn2, "删除", handler, 2, bean);
		return h.root;
	}
}
