/*
 * Backs a list of arbitrary items: each row shows the item's toString rendered as HTML and marks
 * whether the item is in a selection list held by the adapter. The select, unselect and clear
 * calls change that list and call notifyDataSetChanged, so visible rows redraw with either the
 * check icon or the delete control. Tapping a row's delete control sends a message with what 1 and
 * the row position to the handler given at construction. Membership is tested with equals, so the
 * item type's equals decides what counts as the same item.
 */
package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectListAdapter<T> extends BaseAdapter {
	private Context context; // 运行上下文
	private LayoutInflater listContainer; // 视图容器
	private List<T> listItems; // 数据集合
	private int itemViewResource; // 自定义项视图源
	/**
	 * Kept free of duplicates by selectItem(T), but selectItem(List) copies its argument as is.
	 * getSelectedItems hands out this live list, so callers see later changes.
	 */
	private List<T> selectedItems = new ArrayList<T>(); // 已选择的项
	public Handler handler=null;
	static class ListItemView { // 自定义控件集合
		public TextView multi_item;
		public RelativeLayout multi_delete;
		public ImageView multi_select_item_checked;
	}

	public MultiSelectListAdapter(Context context, List<T> data) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = R.layout.popwindow_multi_select_list_item;
		this.listItems = data;
	}
	public MultiSelectListAdapter(Context context, List<T> data,Handler handler) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = R.layout.popwindow_multi_select_list_item;
		this.listItems = data;
		this.handler=handler;
	}

	/**
	 * Adds only when no equal item is present; a redraw is requested either way.
	 */
	public void selectItem(T item) {
		if (!isChecked(item)) {
			selectedItems.add(item);
		}
		notifyDataSetChanged();
	}

	/*
	 * 设置要选中的项
	 */
	public void selectItem(List<T> items) {
		// Clearing first makes this a full replace: items selected earlier but absent from the
		// argument become unselected.
		selectedItems.clear();
		selectedItems.addAll(items);
		notifyDataSetChanged();
	}

	public void unSelectItem(T item) {
		// List.remove drops only the first equal entry.
		selectedItems.remove(item);
		notifyDataSetChanged();
	}

	public void clearSelectedItems() {
		selectedItems.clear();
		notifyDataSetChanged();
	}

	public List<T> getSelectedItems() {
		return selectedItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		ListItemView listItemView = null;
		// Rows are recycled; the holder kept in the tag saves repeated findViewById calls.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.multi_item = (TextView) convertView.findViewById(R.id.multi_item);
			listItemView.multi_delete=(RelativeLayout)convertView.findViewById(R.id.multi_delete);
			listItemView.multi_select_item_checked = (ImageView) convertView.findViewById(R.id.multi_select_item_checked);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		T item=listItems.get(position);
		listItemView.multi_item.setTag(item);
		
		// Markup in toString is rendered, e.g. "<b>A</b>" shows a bold A.
		listItemView.multi_item.setText(Html.fromHtml(item.toString()));
		// The check icon and the delete control are exclusive: selected rows show the icon, all
		// others show delete.
		if (isChecked(item)) {
			listItemView.multi_select_item_checked.setVisibility(View.VISIBLE);
			listItemView.multi_delete.setVisibility(View.GONE);
		} else {
			listItemView.multi_select_item_checked.setVisibility(View.GONE);
			listItemView.multi_delete.setVisibility(View.VISIBLE);
		}
		// A new listener is set on every bind, so a recycled row reports its current position, not
		// the one it was inflated for.
		listItemView.multi_delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// sendMessage queues the message on the handler's looper, so the receiver runs on
				// that thread, not on this worker thread.
				new Thread(){
					public void run()
					{
						super.run();

						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = position;
						handler.sendMessage(msg);
					}
				}.start();
			}
		});
		return convertView;
	}

	/**
	 * Linear scan with equals, done once per bound row.
	 */
	private boolean isChecked(T item) {
		if (selectedItems == null || selectedItems.size() == 0) {
			return false;
		} else {
			for (T i : selectedItems) {
				if (i.equals(item)) {
					return true;
				}
			}

			return false;
		}
	}
}
