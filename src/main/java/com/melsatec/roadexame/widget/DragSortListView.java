/*
 * Lets rows be dragged. A down on a row is intercepted, later moves shift that row's view along
 * the dominant axis, and on release the gesture becomes a remove (a long sideways drag) or a drop
 * (the row under the finger). mDownX, mDownY, mFrom and mDragView carry the drag from
 * onInterceptTouchEvent to onTouchEvent, and a null mDragView means no drag is running. The row is
 * only moved on screen; the data changes only through the listeners.
 */
package com.melsatec.roadexame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 拖动排序列表. 开启拖动后: 按住一行上下拖动, 松手处的行位置即新位置(回调 DropListener.drop);
 * 把一行横向拖出半个列表宽度则移除(回调 RemoveListener.remove).
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private boolean mDragEnabled = true;
    private DropListener mDropListener;
    private RemoveListener mRemoveListener;
    private View mDragView;
    private int mFrom = INVALID_POSITION;
    private float mDownX, mDownY;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setDropListener(DropListener l) {
        mDropListener = l;
    }

    public void setRemoveListener(RemoveListener l) {
        mRemoveListener = l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDragEnabled && ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mFrom = pointToPosition((int) mDownX, (int) mDownY);
            if (mFrom != INVALID_POSITION) {
                // The child index is the position minus the first visible position, because
                // ListView holds only its visible rows as children.
                mDragView = getChildAt(mFrom - getFirstVisiblePosition());
                // Intercepting the down sends the rest of the gesture to onTouchEvent, which does
                // not pass it to super, so list scrolling and row clicks stop while dragging is
                // enabled.
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragView == null) {
            return super.onTouchEvent(ev);
        }
        float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Only the larger of dx and dy moves the row, so a drag is either sideways (toward
                // removal) or vertical (toward a drop).
                mDragView.setTranslationX(Math.abs(dx) > Math.abs(dy) ? dx : 0);
                mDragView.setTranslationY(Math.abs(dx) > Math.abs(dy) ? 0 : dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragView.setTranslationX(0);
                mDragView.setTranslationY(0);
                mDragView = null;
                if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    break;
                }
                // Example: on a 600 px list, a drag with dx -320 and dy 40 exceeds 300 and is
                // mostly sideways, so mFrom is removed.
                if (Math.abs(dx) > getWidth() / 2 && Math.abs(dx) > Math.abs(dy)) {
                    if (mRemoveListener != null) {
                        mRemoveListener.remove(mFrom);
                    }
                } else {
                    int to = pointToPosition(getWidth() / 2, (int) ev.getY());
                    if (to == INVALID_POSITION) {
                        // A release above the list's top drops onto the first visible row;
                        // anywhere else off a row, such as below the last row, it drops onto the
                        // last visible row.
                        to = ev.getY() < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
                    }
                    if (to != mFrom && mDropListener != null) {
                        mDropListener.drop(mFrom, to);
                    }
                }
                break;
        }
        return true;
    }
}
