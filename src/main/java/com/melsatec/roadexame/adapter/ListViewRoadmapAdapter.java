/*
 * Lists roadmap names in a caller-supplied row layout, one row per Roadmap, caching the row's
 * image and name views in a holder for reuse.
 */
package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.Roadmap;
import com.melsatec.roadexame.common.BitmapManager;

import java.util.List;

public class ListViewRoadmapAdapter  extends BaseAdapter{

	private static final String TAG = "ListViewRoadmapAdapter";
	
	
	private Context context;
	private LayoutInflater listContainer;
	
	private int itemViewResource;
	private List<Roadmap> listItems;
	private BitmapManager bmpManager;
	
	static class ListItemView{
        public ImageView  article_img;
        public TextView  roadmap_name;
	}	

	/**
	 * The resource layout must contain article_img and roadmap_name, because getView casts them to
	 * ImageView and TextView.
	 */
	public ListViewRoadmapAdapter(Context context,List<Roadmap> data,int resource) {
		Log.d(TAG, "识别器被初始化了....");
		
		this.context=context;				
		this.listContainer=LayoutInflater.from(context);//创建视图容器描述器
		this.itemViewResource=resource;
		this.listItems=data;
		this.bmpManager=new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_0));
	}
	
	public  int getCount(){
		// data must not be null, because it is sized without a check.
		return this.listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView=null;
		if (convertView == null) {
			convertView=listContainer.inflate(this.itemViewResource, null); 
			listItemView=new ListItemView();
			listItemView.article_img=(ImageView)convertView.findViewById(R.id.article_img);
			listItemView.roadmap_name=(TextView)convertView.findViewById(R.id.roadmap_name);
			convertView.setTag(listItemView);
		}else{
			listItemView = (ListItemView)convertView.getTag();
		}
		Roadmap post=listItems.get(position);
		// The Roadmap is stored on the name view so code holding the view can recover which route
		// it shows.
		listItemView.roadmap_name.setTag(post);
		listItemView.roadmap_name.setText(post.getRoadmap_name());
  
		return convertView;
	}
	

}
