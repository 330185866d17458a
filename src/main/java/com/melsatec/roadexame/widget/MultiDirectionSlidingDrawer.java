/*
 * Slides a handle and its content together along the x axis. Offset 0 shows both fully, and
 * closedOffset() (view width minus handle width) leaves only the handle at the right edge. Both
 * children are laid out at their open position and moved only by translationX, which is set
 * directly during a drag and animated otherwise. mOpened records the target state; onLayout
 * reapplies it after a size change, and the handle's touch listener turns taps into toggles and
 * drags into an open or close chosen by position.
 */
package com.melsatec.roadexame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 抽屉: 从右向左拉出. 第一个子视图是把手(贴在内容左边、竖直居中), 第二个子视图是内容(占去把手后的剩余宽度、全高).
 * 关闭时只有把手露在本视图右边缘. 点把手开关抽屉, 也可拖动把手.
 */
public class MultiDirectionSlidingDrawer extends FrameLayout {
    private boolean mOpened;
    private final int mTouchSlop;
    private float mDownX, mDownOffset;
    private boolean mDragging;

    public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movement below this system distance is treated as a tap.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(0).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw screen coordinates are used because the handle itself moves under the
                // finger, which would shift any local x.
                float dx = event.getRawX() - mDownX;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = event.getRawX();
                        mDownOffset = v.getTranslationX();
                        mDragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Once it passes the slop, the gesture stays a drag even if the finger
                        // comes back.
                        mDragging |= Math.abs(dx) > mTouchSlop;
                        if (mDragging) {
                            // The offset is clamped to the range 0 to closedOffset(); for example,
                            // a 400 px view with a 40 px handle gives 0 to 360.
                            setOffset(Math.max(0, Math.min(closedOffset(), mDownOffset + dx)));
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!mDragging) {
                            if (mOpened) {
                                animateClose();
                            } else {
                                animateOpen();
                            }
                        } else if (v.getTranslationX() < closedOffset() / 2) {
                            animateOpen();
                        } else {
                            animateClose();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancel returns to the last chosen state without changing it.
                        animateTo(mOpened ? 0 : closedOffset());
                        break;
                }
                return true;
            }
        });
    }

    private int closedOffset() {
        return getWidth() - getChildAt(0).getWidth();
    }

    private void setOffset(float offset) {
        getChildAt(0).setTranslationX(offset);
        getChildAt(1).setTranslationX(offset);
    }

    private void animateTo(float offset) {
        getChildAt(0).animate().translationX(offset);
        getChildAt(1).animate().translationX(offset);
    }

    public void animateOpen() {
        mOpened = true;
        animateTo(0);
    }

    public void animateClose() {
        mOpened = false;
        animateTo(closedOffset());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        getChildAt(1).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getChildAt(0).getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View handle = getChildAt(0);
        int handleTop = (bottom - top - handle.getMeasuredHeight()) / 2;
        handle.layout(0, handleTop, handle.getMeasuredWidth(), handleTop + handle.getMeasuredHeight());
        getChildAt(1).layout(handle.getMeasuredWidth(), 0, right - left, bottom - top);
        // A size change alters closedOffset(), so running animations are stopped and the offset is
        // snapped to match mOpened.
        if (changed) {
            handle.animate().cancel();
            getChildAt(1).animate().cancel();
            setOffset(mOpened ? 0 : closedOffset());
        }
    }
}
