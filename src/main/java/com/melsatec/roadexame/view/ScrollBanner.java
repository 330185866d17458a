/*
 * Rotates notices from list through two stacked TextViews every 5 seconds, sliding one out upward
 * while the other slides in. A single Runnable on the Handler does each step: it flips isShow,
 * writes the next notice into the view that is coming in, animates both views by offsetY, and
 * posts itself again. startScroll posts the first step and stopScroll removes pending ones.
 * setList must supply a non-empty list before startScroll. shown1 and shown2 record the list index
 * each view is showing, so a tap opens that notice.
 */
package com.melsatec.roadexame.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.bean.InformBean;
import com.melsatec.roadexame.ui.activity.WebViewActivity;
import com.melsatec.roadexame.util.StringUtil;

import java.util.List;

/**
 * 顶部滚动通知信息
 */
public class ScrollBanner extends LinearLayout {
	private TextView mBannerTV1;
	private TextView mBannerTV2;
	private List<InformBean> list;
	/**
	 * The next list index to show. It wraps to 0 once it reaches the list size.
	 */
	private int position = 0;
	private int shown1, shown2;// 两个TextView各自显示的公告
	private Handler handler;
	private boolean isShow;
	private int startY1;
	private int endY1;
	private int startY2;
	private int endY2;
	/**
	 * Slide distance in pixels for translationY.
	 */
	private int offsetY = 100;
	private Runnable runnable;
	private Context mContext;
	
	
	public ScrollBanner(Context context) {
		this(context, null);
	}

	public ScrollBanner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mContext = context;
	}
	
	@SuppressLint("NewApi")
	public ScrollBanner(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.view_scroll_banner, this);
		mBannerTV1 = (TextView) view.findViewById(R.id.tv_banner1);
		mBannerTV2 = (TextView) view.findViewById(R.id.tv_banner2);
		handler = new Handler();
		runnable = new Runnable() {

			@Override
			public void run() {
				isShow = !isShow;
				// The wrap check comes before the read, so the index stays within 0..size-1. With
				// 3 notices the order is 0, 1, 2, 0, and so on.
				if (position == list.size()) {// 数据循环
					position = 0;
				}
				// Click handlers are reinstalled each run and open the notice their TextView shows.
				// They open WebViewActivity only for a non-empty url.
				mBannerTV1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						int position = shown1;
						if (list.get(position)!= null && !StringUtil.isEmpty(list.get(position).getUrl())){
							Intent intent = new Intent(mContext,WebViewActivity.class);
							intent.putExtra("url",list.get(position).getUrl());
							intent.putExtra("title",list.get(position).getName());
							mContext.startActivity(intent);
						}
					}
				});
				mBannerTV2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						int position = shown2;
						if (list.get(position)!= null && !StringUtil.isEmpty(list.get(position).getUrl())){
							Intent intent = new Intent(mContext,WebViewActivity.class);
							intent.putExtra("url",list.get(position).getUrl());
							intent.putExtra("title",list.get(position).getName());
							mContext.startActivity(intent);
						}
					}
				});
				// ------------------------------更改数据----------------------------------------------------------
				// The text goes to the view that slides in: the second one when isShow, else the first.
				if(!isShow){
					shown1 = position;
					mBannerTV1.setText(list.get(position++).getText());
				}else{
					shown2 = position;
					mBannerTV2.setText(list.get(position++).getText());
				}
				// --------------------------------动画切换---------------------------------------------
				startY1 = isShow ? 0 : offsetY;
				endY1 = isShow ? -offsetY : 0;
				ObjectAnimator.ofFloat(mBannerTV1, "translationY",new float[] { startY1, endY1 }).setDuration(600).start();
		
				startY2 = isShow ? offsetY : 0;
				endY2 = isShow ? 0 : -offsetY;
				ObjectAnimator.ofFloat(mBannerTV2, "translationY",new float[] { startY2, endY2 }).setDuration(600).start();
				// Posting itself again keeps the loop going after the single post from
				// startScroll. Each step therefore runs about 5 seconds after the one before.
				handler.postDelayed(runnable, 5000);
			}
		};

	}

	public List<InformBean> getList() {
		return list;
	}

	public void setList(List<InformBean> list) {
		this.list = list;
	}

	public void startScroll() {
		handler.post(runnable);
	}

	/**
	 * Removes every pending post of this runnable. A step that is already running has posted its
	 * successor, so that post is removed too.
	 */
	public void stopScroll() {
		handler.removeCallbacks(runnable);
	}
}
