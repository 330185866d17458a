package com.melsatec.roadexame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的列表. 加载更多: 滚到底部停下或点底部"查看更多"时回调 onLoadMore, 完成后调用 stopLoadMore.
 */
public class XListView extends PullToRefreshListView {

    public interface IXListViewListener extends OnRefreshListener {
        void onLoadMore();
    }

    private final TextView mFooter;
    private boolean mPullLoading;
    private IXListViewListener mListener;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        mFooter.setPadding(0, pad, 0, pad);
        mFooter.setText("查看更多");
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
        setOnRefreshListener(listener);
    }

    public void setPullRefreshEnable(boolean enable) {
        mRefreshEnabled = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        removeFooterView(mFooter);
        if (enable) {
            addFooterView(mFooter, null, false);
        }
    }

    public void stopRefresh() {
        onRefreshComplete();
    }

    public void stopLoadMore() {
        mPullLoading = false;
        mFooter.setText("查看更多");
    }

    public void setRefreshTime(String time) {
        mLastUpdated.setText(time);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if (scrollState == SCROLL_STATE_IDLE && getFooterViewsCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    private void startLoadMore() {
        if (!mPullLoading && mListener != null) {
            mPullLoading = true;
            mFooter.setText("正在加载...");
            mListener.onLoadMore();
        }
    }
}
