/*
 * Loads a picture from a URL into an ImageView through Universal Image Loader, using one set of
 * display options built once in the constructor. The same default drawable fills the view while
 * loading, for an empty URL and after a failure, and loaded pictures are cached in memory and on
 * disk.
 */
package com.melsatec.roadexame.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 异步加载网络图片，加载中/失败时显示默认图
 */
public class BitmapManager {
	private final DisplayImageOptions options;

	public BitmapManager(Bitmap defaultBmp) {
		// One drawable made from the given bitmap serves all three placeholder cases.
		BitmapDrawable def = new BitmapDrawable(null, defaultBmp);
		options = new DisplayImageOptions.Builder().showImageOnLoading(def).showImageForEmptyUri(def)
				.showImageOnFail(def).cacheInMemory(true).cacheOnDisk(true).build();
	}

	public void loadBitmap(String url, ImageView imageView) {
		// ImageLoader must already be initialised with a configuration before this is called.
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
