/*
 * Lists article titles in a caller-supplied row layout. A title is drawn in its own colour when
 * the article provides one, and in the layout's default colour otherwise.
 */
package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.Article;
import com.melsatec.roadexame.common.BitmapManager;
import com.melsatec.roadexame.util.StringUtil;

import java.util.List;

public class ListViewArticleAdapter  extends BaseAdapter{

	private static final String TAG = "ListViewArticleAdapter";
	
	
	private Context context;
	private LayoutInflater listContainer;
	
	private int itemViewResource;
	private List<Article> listItems;
	private BitmapManager bmpManager;
	
	static class ListItemView{
        public TextView title;
	}	

	/**
	 * The resource layout must contain a view with id article_title, because getView casts it to a
	 * TextView.
	 */
	public ListViewArticleAdapter(Context context,List<Article> data,int resource) {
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
			listItemView.title=(TextView)convertView.findViewById(R.id.article_title);

			convertView.setTag(listItemView);
		}else{
			listItemView = (ListItemView)convertView.getTag();
		}
		Article post=listItems.get(position);
		listItemView.title.setTag(post);
		// With a colour, the title is wrapped in a font tag and parsed by Html.fromHtml, so any
		// markup in the title is interpreted as well.
		if (StringUtil.isEmpty(post.getColors())){
			listItemView.title.setText(post.getTitle());
		}else {
			listItemView.title.setText(Html.fromHtml("<font color='"+post.getColors()+"'>"+post.getTitle()+"</font>"));
		}
  
		return convertView;
	}
	

}
