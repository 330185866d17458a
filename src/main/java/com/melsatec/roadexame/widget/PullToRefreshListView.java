/*
 * Adds a pull-down header as the list's first row and drives it through four states. DONE hides
 * the header with a negative top padding, PULL_TO_REFRESH and RELEASE_TO_REFRESH let it follow the
 * finger, and REFRESHING shows it fully with a spinner until onRefreshComplete. onScroll keeps
 * mFirstItem up to date so a pull starts only at the top. onTouchEvent measures the pull from
 * mStartY and calls setState, which alone sets the texts, the spinner and the resting padding.
 */
package com.melsatec.roadexame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新列表. 位置 0 是下拉提示头; 在顶端下拉超过提示头高度后松手即回调 onRefresh, 数据到后调用 onRefreshComplete.
 * 调用者另设滚动监听时须把 onScroll / onScrollStateChanged 转给本列表.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int DONE = 0, PULL_TO_REFRESH = 1, RELEASE_TO_REFRESH = 2, REFRESHING = 3;

    private final LinearLayout mHeader;
    private final ProgressBar mProgress;
    private final TextView mTips;
    protected final TextView mLastUpdated;
    /**
     * The header's natural height including its padding, measured once; the top padding hides or
     * shows exactly this much.
     */
    private final int mHeaderHeight;
    private int mState = DONE;
    private int mFirstItem;
    /**
     * The Y where a pull began, or -1 when no pull can be measured.
     */
    private float mStartY = -1;
    protected boolean mRefreshEnabled = true;
    private OnRefreshListener mRefreshListener;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = new LinearLayout(context);
        mHeader.setGravity(Gravity.CENTER);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgress.setVisibility(INVISIBLE);
        mProgress.setPadding(0, 0, pad, 0);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        mTips = new TextView(context);
        mLastUpdated = new TextView(context);
        texts.addView(mTips);
        texts.addView(mLastUpdated);
        mHeader.addView(mProgress);
        mHeader.addView(texts);
        mHeader.setPadding(0, pad, 0, pad);
        // Measured with unspecified specs (0) so the height is known before any layout.
        mHeader.measure(0, 0);
        mHeaderHeight = mHeader.getMeasuredHeight();
        // Not selectable and with null data, so the header holds position 0 but never reacts to
        // clicks.
        addHeaderView(mHeader, null, false);
        setState(DONE);
        // The list listens to itself; any later setOnScrollListener replaces this, and mFirstItem
        // would then stop updating.
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mFirstItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshEnabled && mState != REFRESHING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStartY = mFirstItem == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mStartY < 0 && mFirstItem == 0) {
                        mStartY = ev.getY();
                    }
                    // Half the finger distance, so the header moves at half speed; for example, a
                    // 180 px drag gives 90.
                    int pulled = mStartY < 0 ? 0 : (int) (ev.getY() - mStartY) / 2;
                    if (pulled > 0 || mState != DONE) {
                        if (mState == DONE) {
                            // 下拉由本列表处理, 列表自身的点击/长按作废
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.onTouchEvent(cancel);
                            cancel.recycle();
                        }
                        // Example with a 120 px header: pulled 90 gives PULL_TO_REFRESH, 130 gives
                        // RELEASE_TO_REFRESH, and moving back above the start point gives a
                        // negative value and so DONE.
                        setState(pulled >= mHeaderHeight ? RELEASE_TO_REFRESH : pulled > 0 ? PULL_TO_REFRESH : DONE);
                        if (pulled > 0) {
                            int pad = mHeader.getPaddingBottom();
                            // The top padding runs from pad minus mHeaderHeight at pulled 0 up to
                            // pad at the full height and beyond, so the header slides in with the
                            // finger.
                            mHeader.setPadding(0, pulled - mHeaderHeight + pad, 0, pad);
                            // Consuming the move keeps the list from scrolling as well.
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mStartY = -1;
                    // Releasing past the threshold keeps the header open, and pull handling stays
                    // off until onRefreshComplete resets the state.
                    if (mState == RELEASE_TO_REFRESH) {
                        setState(REFRESHING);
                        if (mRefreshListener != null) {
                            mRefreshListener.onRefresh();
                        }
                        return true;
                    } else if (mState == PULL_TO_REFRESH) {
                        setState(DONE);
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void setState(int state) {
        mState = state;
        mProgress.setVisibility(state == REFRESHING ? VISIBLE : INVISIBLE);
        mTips.setText(state == RELEASE_TO_REFRESH ? "松开可以刷新" : state == REFRESHING ? "正在刷新..." : "下拉可以刷新");
        // The bottom padding never changes, so it serves as the base for the top padding.
        int pad = mHeader.getPaddingBottom();
        if (state == DONE) {
            // The total height becomes top padding plus content plus bottom padding minus
            // mHeaderHeight, which is 0, so the header collapses.
            mHeader.setPadding(0, pad - mHeaderHeight, 0, pad);
        } else if (state == REFRESHING) {
            // REFRESHING restores the natural height; the pull states keep whatever padding
            // onTouchEvent last set.
            mHeader.setPadding(0, pad, 0, pad);
        }
    }

    public void onRefreshComplete() {
        setState(DONE);
    }

    /** lastUpdated: 显示在提示头里的最近更新时间文字 */
    public void onRefreshComplete(String lastUpdated) {
        mLastUpdated.setText(lastUpdated);
        onRefreshComplete();
    }
}
