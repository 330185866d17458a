/*
 * Lists coin products, one row per Product, showing its name and its price with a yuan sign in
 * front. setData swaps the list and refreshes the view, and a null list yields an empty view.
 */
package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.Product;

import java.util.List;

/**
 * 形象币数据适配器
 * 
 */
public class BuyCoinsItemListAdapter extends BaseAdapter {
	private static final String TAG = "ListViewProductAdapter";
	private Context context; // 运行上下文
	private List<Product> listItems; // 形象币项目列表
	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource; // 自定义项视图源

	static class ListItemView { // 自定义控件集合
		public TextView product_name;
		public TextView product_desc;
		public TextView product_price;
	}

	/**
	 * 实例化形象币适配器
	 * 
	 * @param context
	 * @param data
	 */
	public BuyCoinsItemListAdapter(Context context, List<Product> data) {
		Log.d(TAG, "识别器被初始化了....");
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = R.layout._list_item_buy_coins;
		this.listItems = data;
	}

	/**
	 * Replaces the list reference and notifies the view so rows are rebuilt.
	 */
	public void setData(List<Product> data) {
		listItems = data;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		// A null list counts as zero rows, so the adapter can be created before data arrives.
		if (listItems == null) {
			return 0;
		}
		return listItems.size();
	}

	/**
	 * No bounds check: arg0 must be below getCount().
	 */
	public Product getItem(int arg0) {
		return listItems.get(arg0);
	}

	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * ListView Item设置
	 */

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// Builds the row and caches its TextViews in the tag once; recycled rows reuse them.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.product_name = (TextView) convertView
					.findViewById(R.id.product_name);
			listItemView.product_desc = (TextView) convertView
					.findViewById(R.id.product_desc);
			listItemView.product_price = (TextView) convertView
					.findViewById(R.id.product_price);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		Product post = listItems.get(position);

		// Attaches the product to the name view so it can be recovered from the row.
		listItemView.product_name.setTag(post);
		listItemView.product_name.setText(post.getProduct_name());
		listItemView.product_price.setText("\uffe5" + post.getProduct_price());

		return convertView;
	}
}
