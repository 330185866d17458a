/*
 * Lists deduction categories, each row showing the category name in the second button layout of
 * the row view while the first layout stays hidden.
 */
package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.KoufenClassifyBean;

import java.util.List;

public class KoufenClassifyBeanAdapter  extends BaseAdapter{

	private static final String TAG = "ListViewKoufenClassifyBeanAdapter";	

	private Context context;
	private LayoutInflater listContainer;
	
	private int itemViewResource;
	private List<KoufenClassifyBean> listItems;
	
	static class ListItemView{
        public LinearLayout btn_koufen_category_mode_1;
        public TextView btn_koufen_category_mode_1_text;
        public LinearLayout btn_koufen_category_mode_2;
        public TextView btn_koufen_category_mode_2_text; 
	}	

	public KoufenClassifyBeanAdapter(Context context,List<KoufenClassifyBean> data) {
		Log.d(TAG, "识别器被初始化了....");
		
		this.context=context;				
		this.listContainer=LayoutInflater.from(context);

		this.itemViewResource=R.layout.kemu3_koufen_category_item;
		
		this.listItems=data;
	}
	
	/**
	 * A null list yields an empty view.
	 */
	public  int getCount(){
		if(this.listItems==null){
			return 0;
		}else{
			return this.listItems.size();
		}
		
	}

	@Override
	public KoufenClassifyBean getItem(int position) {
		// Unlike getCount, this does not guard against a null list.
		return this.listItems.get(position);
	}

	public long getItemId(int position){
		return 0;
	}
	
	public void setData(List<KoufenClassifyBean> data){
		this.listItems=data;
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView=null;
		if (convertView == null) {
			convertView=listContainer.inflate(this.itemViewResource, null); 
			listItemView=new ListItemView();
			listItemView.btn_koufen_category_mode_1=(LinearLayout)convertView.findViewById(R.id.btn_koufen_category_mode_1);
			listItemView.btn_koufen_category_mode_1_text=(TextView)convertView.findViewById(R.id.btn_koufen_category_mode_1_text);
			listItemView.btn_koufen_category_mode_2=(LinearLayout)convertView.findViewById(R.id.btn_koufen_category_mode_2);
			listItemView.btn_koufen_category_mode_2_text=(TextView)convertView.findViewById(R.id.btn_koufen_category_mode_2_text);
			convertView.setTag(listItemView);
		}else{
			listItemView = (ListItemView)convertView.getTag();
		}
		
		KoufenClassifyBean post=listItems.get(position);
		// Both containers carry the bean as their tag, so a handler attached to either can read
		// which category it belongs to.
		listItemView.btn_koufen_category_mode_1.setTag(post);
		listItemView.btn_koufen_category_mode_2.setTag(post);
		// Hidden on every bind, so a recycled row never shows the first layout.
		listItemView.btn_koufen_category_mode_1.setVisibility(View.GONE);
		
		listItemView.btn_koufen_category_mode_2.setVisibility(View.VISIBLE);
		listItemView.btn_koufen_category_mode_2_text.setText(post.getName());
		
		return convertView;
	}
	

}
