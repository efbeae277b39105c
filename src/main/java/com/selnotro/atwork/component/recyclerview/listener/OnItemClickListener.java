/*
 * Feeds every intercepted touch to a GestureDetector, which is built on the first event from the
 * RecyclerView passed in. On a single tap up it finds the child under the finger and subtracts the
 * adapter's header count. It calls onSimpleItemClick only when the result lies inside the data
 * list. Intercepting always returns false, so the rows still receive the touch themselves.
 */
package com.selnotro.atwork.component.recyclerview.listener;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.selnotro.atwork.component.recyclerview.BaseQuickAdapter;

/**
 * Reports a tap on an item row of a RecyclerView whose adapter is a BaseQuickAdapter, with the
 * item's position in the adapter's data (headers not counted).
 */
public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView recyclerView, MotionEvent e) {
        if (null == gestureDetector) {
            gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
                    if (null == child || !(recyclerView.getAdapter() instanceof BaseQuickAdapter)) {
                        return false;
                    }
                    BaseQuickAdapter adapter = (BaseQuickAdapter) recyclerView.getAdapter();
                    // With 2 headers, the row at adapter position 3 is data item 1. Header rows
                    // come out negative, and the bounds check below drops them.
                    int position = recyclerView.getChildAdapterPosition(child) - adapter.getHeaderLayoutCount();
                    if (0 <= position && position < adapter.getData().size()) {
                        onSimpleItemClick(adapter, child, position);
                        return true;
                    }
                    return false;
                }
            });
        }
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
