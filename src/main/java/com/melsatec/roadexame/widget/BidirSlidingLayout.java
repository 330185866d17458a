/*
 * Slides the last child, the content, left by the first child's width to uncover the menu beneath
 * it, and back to zero to cover it again. The open state is read from the content's translation,
 * so isRightMenuVisible and scrollRightMenu share no field. setScrollEvent puts a fling detector
 * on a given view, and that detector toggles the menu through scrollRightMenu.
 */
package com.melsatec.roadexame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 侧滑菜单布局. 第一个子视图是右侧菜单(靠右放在下层), 最后一个子视图是内容(铺满, 在上层, 需有背景);
 * 内容左移菜单宽度即露出菜单. 本布局只有右侧菜单.
 */
public class BidirSlidingLayout extends RelativeLayout {

    public BidirSlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View getContent() {
        return getChildAt(getChildCount() - 1);
    }

    public boolean isRightMenuVisible() {
        // Any nonzero offset counts as open, even mid-animation, so a toggle during the opening
        // slide closes the menu again.
        return getContent().getTranslationX() != 0;
    }

    /** 打开或关闭右侧菜单 */
    public void scrollRightMenu() {
        getContent().animate().translationX(isRightMenuVisible() ? 0 : -getChildAt(0).getWidth());
    }

    /**
     * 在 view 上向左快速滑动打开右侧菜单, 向右滑动关闭 (rightMenu 为 false 时不处理; 没有左侧菜单, leftMenu 不起作用)
     */
    public void setScrollEvent(View view, boolean leftMenu, boolean rightMenu) {
        if (!rightMenu) {
            return;
        }
        final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only flings that are mostly horizontal count. A left fling (negative velocityX)
                // acts only while the menu is closed, and a right fling only while it is open.
                if (Math.abs(velocityX) > Math.abs(velocityY) && (velocityX < 0) != isRightMenuVisible()) {
                    scrollRightMenu();
                    return true;
                }
                return false;
            }
        });
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                // Returns false so the view still gets its own clicks and scrolls; the detector
                // only watches the events.
                return false;
            }
        });
    }
}
