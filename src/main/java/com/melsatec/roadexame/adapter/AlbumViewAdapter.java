/*
 * Shows a photo grid of up to four picture tiles, plus a trailing "add" tile while there is still
 * room. Every method reads photoPathList, and setList replaces that list and asks the grid to
 * redraw. getCount adds one slot for the add tile until NUM paths are held. getView shows the add
 * tile at any position past the end of the list or whose path is "default", and otherwise passes
 * the path to bmpManager to fill the tile's ImageView.
 */
package com.melsatec.roadexame.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.common.BitmapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView adapter
 * 
 */
public class AlbumViewAdapter extends BaseAdapter {
	private List<Bitmap> list = new ArrayList<Bitmap>();
	private List<String> photoPathList = new ArrayList<String>();
	/**
	 * Upper limit on photos; once exactly this many paths are held, the add tile is no longer
	 * counted.
	 */
	private final int NUM = 4;

	private Context mContext;
	BitmapManager bmpManager;

	public AlbumViewAdapter() {

	}

	public AlbumViewAdapter(Context mContext, List<String> photoPathList,
			BitmapManager bmpManager) {
		this.bmpManager = bmpManager;
		this.mContext = mContext;
		this.photoPathList = photoPathList;
	}

	/**
	 * Swaps in the new path list and notifies, so the grid asks getCount and getView again.
	 */
	public void setList(List<String> photoPathList) {
		this.photoPathList = photoPathList;
		this.notifyDataSetChanged();
	}

	// 覆写 BaseAdapter 的四个方法
	@Override
	public int getCount() {
		// Worked counts: a null list gives 1 (the add tile only), 2 paths give 3, and 4 paths give
		// 4.
		if (null == photoPathList) {
			return 1; // 只有添加键
		} else if (photoPathList != null && photoPathList.size() == NUM) {
			return NUM; // 图片已满，没有添加键
		} else {
			return photoPathList.size() + 1; // 多出一个添加图片的加号
		}
	}

	@Override
	public Object getItem(int position) {
		// When the grid is full, a position maps straight to a path. Otherwise the index shifts
		// down by one, so with 2 paths position 0 returns null, 1 returns path 0 and 2 returns
		// path 1.
		if (photoPathList != null && photoPathList.size() == NUM) {
			return photoPathList.get(position); // 图片已满，不存在添加按钮
		} else if (photoPathList != null && (position - 1) >= 0
				&& position <= photoPathList.size()) {
			return photoPathList.get(position - 1);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// create a new ImageView for each item referenced by the Adapter
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Reuses recycled views; the ViewHolder stored in the tag spares a second findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_published_grida, null);
			holder = new ViewHolder();
			holder.item_grida_image = (ImageView) convertView
					.findViewById(R.id.item_grida_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 路径为"default"的项显示为添加键
		if (isShowAddItem(position)) {
			holder.item_grida_image
					.setImageResource(R.drawable.btn_add_pic);
			holder.item_grida_image.setBackgroundResource(R.color.bg_gray);
		}

		else {
			// Indexes the path list directly by position; the path is appended to a fixed URL
			// prefix and handed to bmpManager with the view it should fill.
			String photoPath = photoPathList.get(position);
			bmpManager.loadBitmap(
					"http://photos.example" + photoPath,
					holder.item_grida_image);
			holder.item_grida_image.setBackgroundResource(R.color.bg_gray);
		}

		return convertView;
	}

	/**
	 * With 2 paths, position 2 is past the end and shows the add tile; a stored "default" path
	 * also shows it.
	 */
	private boolean isShowAddItem(int position) {
		return position >= photoPathList.size()
				|| "default".equals(photoPathList.get(position));
	}

	class ViewHolder {
		ImageView item_grida_image;
	}
}
