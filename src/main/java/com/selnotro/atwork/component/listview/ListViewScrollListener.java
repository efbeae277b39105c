/*
 * Works out scroll direction from the first visible row. While that row stays the same, the
 * direction comes from how far its top edge moved; otherwise it comes from whether the first
 * visible index rose or fell. It measures the ListView given to attachTo and does nothing before
 * that. The last index and top offset are kept between calls.
 */
package com.selnotro.atwork.component.listview;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Tells which way a list is scrolled: onScrollUp when its content moves up (the user reads on),
 * onScrollDown when it moves back down. Moves smaller than the threshold, in pixels, are ignored.
 */
public abstract class ListViewScrollListener implements AbsListView.OnScrollListener {

    private ListView listView;

    private int threshold;

    private int lastFirstVisibleItem;

    private int lastTop;

    public abstract void onScrollUp();

    public abstract void onScrollDown();

    public void attachTo(ListView listView) {
        this.listView = listView;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (null == listView || 0 == listView.getChildCount()) {
            return;
        }
        View first = listView.getChildAt(0);
        int top = first.getTop();
        if (firstVisibleItem == lastFirstVisibleItem) {
            // lastTop moves only once the threshold is passed, so small moves add up. With
            // threshold 10, tops 0, -6, -12 give a delta of 12 on the second call and one
            // onScrollUp.
            int delta = lastTop - top;
            if (Math.abs(delta) > threshold) {
                if (delta > 0) {
                    onScrollUp();
                } else {
                    onScrollDown();
                }
                lastTop = top;
            }
        } else {
            if (firstVisibleItem > lastFirstVisibleItem) {
                onScrollUp();
            } else {
                onScrollDown();
            }
            lastFirstVisibleItem = firstVisibleItem;
            lastTop = top;
        }
    }
}
