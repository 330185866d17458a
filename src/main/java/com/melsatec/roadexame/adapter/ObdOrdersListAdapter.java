/*
 * Lists orders with goods name, price and status lines, inflating the layout id passed to the
 * constructor, which must contain the four TextView ids looked up below. setData swaps the list
 * and redraws, and a null list counts as zero rows. The numeric order status picks the text: 0
 * unpaid, 1 paid and shipping, 2 shipped with courier and tracking number, any other value trade
 * complete.
 */
package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.Order;
import com.melsatec.roadexame.util.Trace;

import java.util.List;

public class ObdOrdersListAdapter extends BaseAdapter {
	private Context context; // 运行上下文
	private LayoutInflater listContainer; // 视图容器
	private List<Order> listItems; // 数据集合
	private int itemViewResource; // 自定义项视图源

	static class ListItemView { // 自定义控件集合
		public TextView goods_name;
		public TextView goods_price;
		public TextView orders_status;
		public TextView logi_status;
	}

	public ObdOrdersListAdapter(Context context, List<Order> data,
			 int resource) {
		Trace.d("识别器被初始化了....");
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
	}

	@Override
	public int getCount() {
		// Returning 0 for a null list lets the adapter be attached before any data arrives.
		if (listItems == null) {
			return 0;
		} else {
			return listItems.size();
		}
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	public void setData(List<Order> data){
		this.listItems = data;
		notifyDataSetChanged();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			// With a null parent the root's layout params from the XML are not applied.
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			//初始化id
			listItemView.goods_name=(TextView)convertView.findViewById(R.id.goods_name);
			listItemView.goods_price=(TextView)convertView.findViewById(R.id.goods_price);
			listItemView.orders_status=(TextView)convertView.findViewById(R.id.orders_status);
			listItemView.logi_status=(TextView)convertView.findViewById(R.id.logi_status);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Order item = listItems.get(position);
		listItemView.goods_name.setTag(item);
		//设置标题
		listItemView.goods_name.setText(item.getGoods_name());
		// Price is wrapped with the currency sign and unit, e.g. 35.5 gives "￥35.5元".
		listItemView.goods_price.setText("￥"+String.valueOf(item.getGood_price()+"元"));
		// The status code selects both lines; every branch sets logi_status, so a recycled row
		// never keeps an earlier tracking text.
		if(item.getOrder_status()==0){
			listItemView.orders_status.setText("暂未付款");
			listItemView.logi_status.setText("");
		}else if (item.getOrder_status()==1){
			listItemView.orders_status.setText("已付款,发货中.");
			listItemView.logi_status.setText("");
		}else if (item.getOrder_status()==2){
			listItemView.orders_status.setText("已发货");
			// Courier name and tracking number are joined, e.g. courier "X" and number "123" give
			// "X,快递单号:123".
			listItemView.logi_status.setText(item.getLogistics_com()+",快递单号:"+item.getLogistics_no());
		}else{
			// Covers every other code, including negative values and anything above 2.
			listItemView.orders_status.setText("交易成功");
			listItemView.logi_status.setText("");
		}
		return convertView;
	}

}
