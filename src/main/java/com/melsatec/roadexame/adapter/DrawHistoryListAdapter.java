/*
 * Fills the three history row fields from a withdrawal record.
 */
package com.melsatec.roadexame.adapter;

import android.app.Activity;
import android.widget.TextView;

import com.melsatec.roadexame.bean.DrawHistoryBean;

import java.util.List;

/** Withdrawal rows: state ("Y" paid, "N" failed, else pending), time and amount. */
public class DrawHistoryListAdapter extends HistoryRowAdapter<DrawHistoryBean> {

	public DrawHistoryListAdapter(Activity context, List<DrawHistoryBean> list, int itemViewResource) {
		super(context, list, itemViewResource);
	}

	@Override
	void bind(DrawHistoryBean item, TextView name, TextView time, TextView money) {
		String status = item.getStatus();
		// A null or unknown status falls through to "提现处理中", since "Y".equals(null) is false.
		name.setText("Y".equals(status) ? "提现成功" : "N".equals(status) ? "提现失败" : "提现处理中");
		time.setText(item.getCreate_time());
		// Example: amount 50 shows "50元".
		money.setText(item.getAmount() + "元");
	}
}
