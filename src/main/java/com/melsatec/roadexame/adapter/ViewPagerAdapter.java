/*
 * Gives a ViewPager one page per layout id, inflating each page on request and removing it when
 * dropped; the page view doubles as the pager's key object.
 */
package com.melsatec.roadexame.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/** Pages of the guide, each inflated from its layout id. */
public class ViewPagerAdapter extends PagerAdapter {
	private Activity activity;
	private ArrayList<Integer> layouts;

	public ViewPagerAdapter(Activity activity, ArrayList<Integer> layouts) {
		this.activity = activity;
		this.layouts = layouts;
	}

	@Override
	public int getCount() {
		return layouts.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Passing the container with attachToRoot false applies its layout params without
		// attaching; addView then attaches the page once.
		View page = activity.getLayoutInflater().inflate(layouts.get(position), container, false);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
