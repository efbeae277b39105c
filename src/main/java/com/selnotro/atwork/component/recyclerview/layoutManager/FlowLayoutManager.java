/*
 * Lays out every adapter item in one pass on each layout. It tracks a running left edge, the top
 * of the current line and the tallest item seen on that line, and wraps to a new line whose top
 * moves down by that tallest height.
 */
package com.selnotro.atwork.component.recyclerview.layoutManager;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lays the items out left to right, starting a new line where the next one does not fit.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int w = getDecoratedMeasuredWidth(child);
            int h = getDecoratedMeasuredHeight(child);
            // The left > padding test keeps an item wider than the whole row at the start of its
            // line instead of pushing it onto an empty line. With no padding, width 300 and items
            // 120 wide, the third starts at 240, 240 + 120 = 360 > 300, so it wraps to left 0.
            if (left + w > getPaddingLeft() + width && left > getPaddingLeft()) {
                left = getPaddingLeft();
                top += lineHeight;
                lineHeight = 0;
            }
            layoutDecoratedWithMargins(child, left, top, left + w, top + h);
            left += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
