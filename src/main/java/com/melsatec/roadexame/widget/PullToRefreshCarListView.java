/*
 * Gives the car list its own refresh-listener type while keeping all of PullToRefreshListView's
 * behaviour unchanged.
 */
package com.melsatec.roadexame.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 二手车列表用的下拉刷新列表, 行为同 PullToRefreshListView
 */
public class PullToRefreshCarListView extends PullToRefreshListView {

    public interface OnRefreshListener extends PullToRefreshListView.OnRefreshListener {
    }

    public PullToRefreshCarListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
