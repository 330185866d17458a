/*
 * Lists deduction entries, one row per KoufenItemBean, showing only its content text in a layout
 * that is inflated once per row and reused.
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
import com.melsatec.roadexame.bean.KoufenItemBean;

import java.util.List;

public class KoufenItemBeanAdapter  extends BaseAdapter{

	private static final String TAG = "ListViewKoufenItemBeanAdapter";	

	private Context context;
	private LayoutInflater listContainer;
	
	private int itemViewResource;
	private List<KoufenItemBean> listItems;
	
	static class ListItemView{
        public TextView koufen_content; 
	}	

	public KoufenItemBeanAdapter(Context context,List<KoufenItemBean> data) {
		Log.d(TAG, "识别器被初始化了....");
		
		this.context=context;				
		this.listContainer=LayoutInflater.from(context);

		this.itemViewResource=R.layout.koufen_deteil_item_for_slidingdrawer;
		
		this.listItems=data;
	}
	
	public void setData(List<KoufenItemBean> data){
		// Replaces the list reference and redraws. A null list shows an empty view through
		// getCount.
		this.listItems=data;
		notifyDataSetChanged();
	}
	
	public  int getCount(){
		if(this.listItems==null){
			return 0;
		}else{
			return this.listItems.size();
		}
		
	}

	@Override
	public KoufenItemBean getItem(int position) {
		return this.listItems.get(position);
	}

	public long getItemId(int position){
		return 0;
	}
	
	

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView=null;
		if (convertView == null) {
			convertView=listContainer.inflate(this.itemViewResource, null); 
			listItemView=new ListItemView();
			listItemView.koufen_content=(TextView)convertView.findViewById(R.id.koufen_content);
			convertView.setTag(listItemView);
		}else{
			listItemView = (ListItemView)convertView.getTag();
		}
		KoufenItemBean post=listItems.get(position);
		// The bean is stored on the text view so code holding the view can recover the entry.
		listItemView.koufen_content.setTag(post);
		listItemView.koufen_content.setText(post.getContent());

		
		return convertView;
	}
	

}
