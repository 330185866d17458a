/*
 * Shows three tabs of shared-road content in a ViewPager, with a header strip of tab labels and a
 * sliding bottom line under the selected tab. onCreate first measures the screen to get each tab's
 * X offset, then wires the title and tab clicks, and then builds the pager with three
 * FragmentRoadShare pages. A tab tap only changes the pager's page. MyOnPageChangeListener then
 * recolours the labels and animates the line from the old tab's offset to the new one. currIndex
 * is the state the two share: it holds the previous page, so each animation knows where to start.
 */
package com.melsatec.roadexame.ui.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.adapter.RoadShareFragmentPagerAdapter;
import com.melsatec.roadexame.ui.fragment.FragmentRoadShare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RoadShareActivity extends FragmentActivity {
	private static final String TAG = "RoadShareActivity";
	private TextView tvTabActivity, tvTabGroups, tvTabFriends;// 页卡头标
	private ImageView ivBottomLine;
	/**
	 * Read in onPageSelected to pick the animation's start offset, and updated only after the new
	 * colours and animation are chosen.
	 */
	private int currIndex = 0;// 当前页卡编号
	private int bottomLineWidth;// 动画图片宽度
	private ViewPager mPager;// 页卡内容
	private ArrayList<Fragment> fragmentsList;// Fragment
	private int offset = 0;// 移动条图片的偏移量
	/**
	 * One third of the screen width in pixels, so tab N's line sits N thirds from the left: 0,
	 * position_one or position_two.
	 */
	private int position_one;// 页卡1 -> 页卡2 偏移量
	private int position_two;// 页卡1 -> 页卡3 偏移量
	private Resources resources;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_roadshare);
		resources = getResources();
		// Measures first, so position_one and position_two are set before the pager listener that
		// reads them is attached in InitViewPager.
		InitWidth();
		InitTextView();
		InitViewPager();
	}

	private void InitTextView() {
		LinearLayout back =(LinearLayout)this.findViewById(R.id.setting_head_left_btn);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		TextView title =(TextView)this.findViewById(R.id.setting_head_title);
		title.setText("数据中心");
		tvTabActivity = (TextView) findViewById(R.id.tv_tab_activity);
		tvTabGroups = (TextView) findViewById(R.id.tv_tab_groups);
		tvTabFriends = (TextView) findViewById(R.id.tv_tab_friends);

		// Each index matches a fragment's position in fragmentsList: 0 activity, 1 groups, 2
		// friends.
		tvTabActivity.setOnClickListener(new MyOnClickListener(0));
		tvTabGroups.setOnClickListener(new MyOnClickListener(1));
		tvTabFriends.setOnClickListener(new MyOnClickListener(2));
	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();
		
		// Each page gets a TabId string equal to its pager position, which its fragment receives
		// through newInstance.
		Map<String, Object> params_activity = new HashMap<String, Object>();		
		params_activity.put("TabId", "0");
		Map<String, Object> params_group = new HashMap<String, Object>();		
		params_group.put("TabId", "1");
		Map<String, Object> params_friend = new HashMap<String, Object>();		
		params_friend.put("TabId", "2");
		Fragment activityfragment = FragmentRoadShare
				.newInstance("Hello Activity.", params_activity);
		Fragment groupFragment = FragmentRoadShare
				.newInstance("Hello Group.", params_group);
		Fragment friendsFragment = FragmentRoadShare
				.newInstance("Hello Friends.", params_friend);
		fragmentsList.add(activityfragment);
		fragmentsList.add(groupFragment);
		fragmentsList.add(friendsFragment);

		mPager.setAdapter(new RoadShareFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
		// 预加载全部页卡
		mPager.setOffscreenPageLimit(3);
		// Page 0 is selected before the listener is attached, so no onPageSelected runs at start;
		// the first tab's colour and the line's starting place come from the layout.
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void InitWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		// This is the width declared in the layout params, so it is a pixel count only when the
		// layout gives a fixed width.
		bottomLineWidth = ivBottomLine.getLayoutParams().width;
		Log.d(TAG, "cursor imageview width=" + bottomLineWidth);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		offset = (int) ((dm.widthPixels / 3.0 - bottomLineWidth) / 2.0);
		Log.i("MainActivity", "offset=" + offset);
		position_one = (int) (dm.widthPixels / 3.0);
		position_two = position_one * 2;
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int arg0)
		{
			Animation animation = null;
			// Each case greys the previous tab with setting_2, highlights the new one with
			// tab_pitch_on, and builds a horizontal move from the old tab's offset to the new one,
			// e.g. from 2 to 1 is position_two to position_one.
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					tvTabGroups.setTextColor(resources.getColor(R.color.setting_2));
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, 0, 0, 0);
					tvTabFriends.setTextColor(resources.getColor(R.color.setting_2));
				}
				tvTabActivity.setTextColor(resources.getColor(R.color.tab_pitch_on));
				break;
			case 1:

				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_one, 0, 0);
					tvTabActivity.setTextColor(resources.getColor(R.color.setting_2));
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two,
							position_one, 0, 0);
					tvTabFriends.setTextColor(resources.getColor(R.color.setting_2));
				}
				tvTabGroups.setTextColor(resources.getColor(R.color.tab_pitch_on));
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_two, 0, 0);
					tvTabActivity.setTextColor(resources.getColor(R.color.setting_2));

				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one,
							position_two, 0, 0);
					tvTabGroups.setTextColor(resources.getColor(R.color.setting_2));

				}
				tvTabFriends.setTextColor(resources.getColor(R.color.tab_pitch_on));
				break;
			}
			currIndex = arg0;
			// Fill-after keeps the line at its end offset, and the next animation starts from that
			// same offset, so the line never jumps back to its layout position between moves.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			ivBottomLine.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}

	/**
	 * Selects its fixed page; the page change listener then recolours the tabs and animates the
	 * line.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

}
