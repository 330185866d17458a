/*
 * List whose rows can be dragged sideways in the directions the mode allows. A touch-down
 * remembers the row under the finger. Once a move is clearly horizontal and in an allowed
 * direction, the list's own handling is cancelled and the row follows the finger. On release the
 * row animates back to its place. Touches that never turn into a slide get normal ListView
 * handling.
 */
package com.melsatec.roadexame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 可横向滑动行的列表: 按 initSlideMode 允许的方向, 行跟随手指滑动, 松手后回位
 */
public class SlideCutListView extends ListView {
    public static final int MOD_FORBID = 0;
    public static final int MOD_LEFT = 1;
    public static final int MOD_RIGHT = 2;
    public static final int MOD_BOTH = 3;

    private int mode = MOD_FORBID;
    private final int touchSlop;
    private View slideView;
    private float downX, downY;
    private boolean sliding;

    public SlideCutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 0 禁止, 1 只能向左, 2 只能向右, 3 左右均可 */
    public void initSlideMode(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == MOD_FORBID) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                int position = pointToPosition((int) downX, (int) downY);
                // The child index is the adapter position minus the first visible position.
                slideView = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A slide starts only past the touch slop, more horizontal than vertical, and
                // toward an allowed side, so in MOD_LEFT a rightward drag never starts one.
                if (!sliding && slideView != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
                        && ((dx > 0 && mode != MOD_LEFT) || (dx < 0 && mode != MOD_RIGHT))) {
                    sliding = true;
                    // A cancel copy tells ListView to drop its pressed state and pending click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (sliding) {
                    // Clamps to the allowed side, so in MOD_LEFT dragging back past the starting
                    // point leaves the row at 0.
                    slideView.setTranslationX(mode == MOD_LEFT ? Math.min(dx, 0) : mode == MOD_RIGHT ? Math.max(dx, 0) : dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    slideView.animate().translationX(0);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
