/*
 * Base screen for paged lists: it inflates base_list without a title bar and registers itself as
 * the XListView's listener. It enables pull-to-load, disables pull-to-refresh, and leaves
 * onRefresh and onLoadMore empty for subclasses.
 */
package com.melsatec.roadexame.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;

import com.melsatec.roadexame.R;
import com.melsatec.roadexame.widget.XListView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseListActivity extends BaseCommonActivity implements XListView.IXListViewListener{
	protected XListView listview;
	LayoutInflater mInflater;
	protected View view;
	protected BaseAdapter mAdapter;	
	protected boolean mIsScroll = false;
	/**
	 * Each instance creates its own pool of five worker threads for subclasses' background work.
	 */
	public ExecutorService executorService = Executors.newFixedThreadPool(5);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mInflater = this.getLayoutInflater();
		view=mInflater.inflate(R.layout.base_list, null);
		this.setContentView(view);
		
		listview=(XListView) view.findViewById(R.id.list_view);
		initListView();
		
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(false);
		
	}
	
	private void initListView() {
		listview.setXListViewListener(this);
	}



	/**
	 * Called after a load finishes: stops both the refresh and load-more indicators and sets the
	 * refresh time label.
	 */
	protected void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	
	}
	
}
