/*
 * List view that draws the current section's header over the top of the list after its rows are
 * drawn. The adapter marks header row types through PinnedSectionListAdapter; without that
 * interface nothing is pinned. The header view is built from the adapter, then measured and laid
 * out off-screen. It is cached with its position until the section changes or the data changes,
 * which the registered observer signals by clearing that position.
 */
package com.melsatec.roadexame.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表: 当前分组的标题行固定在顶部, 下一分组标题到达时把它顶上去
 */
public class PinnedSectionListView extends ListView {

    /** 适配器指明哪种行类型是分组标题 */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View pinnedView;
    private int pinnedPosition = -1;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            pinnedPosition = -1;
        }

        @Override
        public void onInvalidated() {
            pinnedPosition = -1;
        }
    };

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer moves with the adapter, so the old adapter no longer resets the cached
        // header.
        if (getAdapter() != null) {
            getAdapter().unregisterDataSetObserver(observer);
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }

    private boolean isPinned(int position) {
        ListAdapter adapter = getAdapter();
        return adapter instanceof PinnedSectionListAdapter
                && ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int first = getFirstVisiblePosition();
        if (getChildCount() == 0 || getAdapter() == null) {
            return;
        }
        int section = first;
        // Walks back from the first visible row to the nearest header at or above it; -1 means
        // there is none.
        while (section >= 0 && !isPinned(section)) {
            section--;
        }
        // 标题行本身正好在顶端时无需再画
        if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }
        if (section != pinnedPosition) {
            // The previous header view is offered for reuse unless the cache was cleared.
            pinnedView = getAdapter().getView(section, pinnedPosition < 0 ? null : pinnedView, this);
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinnedView.layout(0, 0, width, pinnedView.getMeasuredHeight());
            pinnedPosition = section;
        }
        int top = getPaddingTop();
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isPinned(first + i)) {
                // When the next visible header is closer than one header height, the pinned header
                // is pushed up: with a 40 px header and the next header's top at 25, top becomes
                // -15.
                top = Math.min(top, child.getTop() - pinnedView.getHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        canvas.clipRect(0, 0, pinnedView.getWidth(), pinnedView.getHeight());
        pinnedView.draw(canvas);
        canvas.restore();
    }
}
