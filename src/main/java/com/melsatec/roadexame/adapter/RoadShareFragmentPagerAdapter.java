/*
 * Serves ViewPager pages straight from a fixed fragment list.
 */
package com.melsatec.roadexame.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** ViewPager pages from a list of fragments. */
public class RoadShareFragmentPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;

	public RoadShareFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the list's instance; the page order is the list order.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
