package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melsatec.roadexame.R;

/**
 * Views of the item_card_row layout, shared by the simple list adapters. The row is inflated once
 * and the holder kept in its tag.
 */
final class RowHolder {
	View root;
	CheckBox check;
	TextView title, detail, value, btn1, btn2;

	static RowHolder of(Context context, View convertView) {
		if (convertView != null) {
			return (RowHolder) convertView.getTag();
		}
		RowHolder h = new RowHolder();
		h.root = LayoutInflater.from(context).inflate(R.layout.item_card_row, null);
		h.check = (CheckBox) h.root.findViewById(R.id.row_check);
		h.title = (TextView) h.root.findViewById(R.id.row_title);
		h.detail = (TextView) h.root.findViewById(R.id.row_detail);
		h.value = (TextView) h.root.findViewById(R.id.row_value);
		h.btn1 = (TextView) h.root.findViewById(R.id.row_btn1);
		h.btn2 = (TextView) h.root.findViewById(R.id.row_btn2);
		h.root.setTag(h);
		return h;
	}

	/** Shows btn as an action that posts what with obj to handler; hides it when handler is null. */
	static void action(TextView btn, String text, final android.os.Handler handler, final int what,
			final Object obj) {
		btn.setVisibility(handler == null ? View.GONE : View.VISIBLE);
		btn.setText(text);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.obtainMessage(what, obj).sendToTarget();
			}
		});
	}
}
