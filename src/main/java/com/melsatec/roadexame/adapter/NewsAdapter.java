/*
 * Binds news beans to rows showing title, read count and a thumbnail. updateListView swaps the
 * backing list and redraws. Thumbnails load through one BitmapManager built with the default
 * avatar decoded from resources. Paths starting with "http" load as given, other non-empty paths
 * get a fixed base address prepended, and an empty path shows a local placeholder.
 */
package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.NewsBean;
import com.melsatec.roadexame.common.BitmapManager;
import com.melsatec.roadexame.util.StringUtil;

import java.util.List;

public class NewsAdapter extends BaseAdapter {

	private Context mContext;
	private List<NewsBean> list = null;
	private String type;
	BitmapManager bmpManager;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public NewsAdapter(Context mContext, List<NewsBean> list) {
		this.mContext = mContext;
		this.list = list;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				mContext.getResources(),
				R.drawable.user_center_default_avatar));
	}

	/**
	 * The reference is stored as is, so later changes the caller makes to that list show up on the
	 * next redraw.
	 */
	public void updateListView(List<NewsBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.news_item,
					null);
			viewHolder.news_title = (TextView) view
					.findViewById(R.id.news_title);
			viewHolder.read_count = (TextView) view
					.findViewById(R.id.read_count);
			viewHolder.news_litter_img = (ImageView) view .findViewById(R.id.news_litter_img);
			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.news_title.setText(list.get(position).getTitle());
		
		// A null read count shows a bare "0" with no unit; otherwise the unit is appended, e.g. 12
		// becomes "12次".
		viewHolder.read_count
				.setText(list.get(position).getRead_count() == null ? "0" : list
						.get(position).getRead_count() +"次");
		
		if(!StringUtil.isEmpty(list.get(position).getLitter_img())){
    		//远程加载
    		if(list.get(position).getLitter_img().toLowerCase().startsWith("http")){
    			bmpManager.loadBitmap(list.get(position).getLitter_img(), viewHolder.news_litter_img);
    		}else{
    			// A relative path such as "/img/a.jpg" is appended to the fixed base address.
    			bmpManager.loadBitmap("http://student.example"+list.get(position).getLitter_img(), viewHolder.news_litter_img);
    		}
    	}else{
    		//本地加载
    		viewHolder.news_litter_img.setImageResource(R.drawable.car_pager_image);
    	}
		
		return view;
	}

	static final class ViewHolder {
		TextView news_title; // 标题
		TextView read_count; // 阅读次数
		//imageview
		ImageView news_litter_img;
	}

}
