/*
 * Lists students with a check box, keeps the ticked state per position, and reports each toggle to
 * the handler.
 */
package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melsatec.roadexame.bean.StudentBean;

import java.util.Arrays;
import java.util.List;

/**
 * Students with a tick box. Ticking posts 1 with {position, "+"}, unticking {position, "-"}.
 */
public class MassSmsAdapter extends BaseAdapter {
	private List<StudentBean> list;
	private Context mContext;
	private Handler handler;
	private boolean[] checked;

	public MassSmsAdapter(List<StudentBean> list, Context mContext, Handler handler) {
		this.list = list;
		this.mContext = mContext;
		this.handler = handler;
		// Sized once from the list, so the list must not change size while this adapter is used.
		this.checked = new boolean[list.size()];
	}

	/** Ticks or unticks every row. */
	public void updateListView(boolean all) {
		// Sends no handler messages, so the receiver must track the select-all state itself.
		Arrays.fill(checked, all);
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
	public View getView(final int position, View view, ViewGroup parent) {
		RowHolder h = RowHolder.of(mContext, view);
		h.check.setVisibility(View.VISIBLE);
		// State comes from the array, not the recycled box, so scrolling keeps each row's tick.
		h.check.setChecked(checked[position]);
		h.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the stored flag first, so the message carries the new state; example:
				// ticking row 3 sends {"3", "+"}.
				checked[position] = !checked[position];
				handler.obtainMessage(1, new String[] {String.valueOf(position),
						checked[position] ? "+" : "-"}).sendToTarget();
			}
		});
		h.title.setText(list.get(position).getName());
		h.detail.setText(list.get(position).getMobile());
		return h.root;
	}
}
