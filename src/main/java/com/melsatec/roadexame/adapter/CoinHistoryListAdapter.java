/*
 * Fills the three history row fields from a coin record.
 */
package com.melsatec.roadexame.adapter;

import android.app.Activity;
import android.widget.TextView;

import com.melsatec.roadexame.bean.CoinHistory;

import java.util.List;

/** Coin ledger rows: what the coins were for, when, and the change. */
public class CoinHistoryListAdapter extends HistoryRowAdapter<CoinHistory> {

	public CoinHistoryListAdapter(Activity context, List<CoinHistory> list, int itemViewResource) {
		super(context, list, itemViewResource);
	}

	@Override
	void bind(CoinHistory item, TextView name, TextView time, TextView money) {
		name.setText(item.getRemark());
		time.setText(item.getCreate_time());
		// Example: coin 5 shows "5金币".
		money.setText(item.getCoin() + "金币");
	}
}
