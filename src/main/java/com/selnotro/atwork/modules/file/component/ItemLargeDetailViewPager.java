/*
 * Shows pages from a PagerAdapterBase by wrapping it in a plain PagerAdapter, and each method that
 * wrapper overrides forwards to the base adapter. Page changes go out through this class's own
 * OnPageChangeListener, which adds the previously selected position to onPageSelected and drops
 * scroll reports while the pager is idle. The listener captures the current item when it is
 * registered, so set the starting page before calling setOnPageChangeListener, or the first
 * reported previous position is the old one.
 */
package com.selnotro.atwork.modules.file.component;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.component.viewPager.ViewPagerFixed;
import com.selnotro.atwork.modules.file.adapter.PagerAdapterBase;

/**
 * The pager of large pictures and videos. It pages a PagerAdapterBase and tells its listener the
 * page selected together with the page left; a pinch inside a page does not crash it.
 */
public class ItemLargeDetailViewPager extends ViewPagerFixed {

    /**
     * Separate from ViewPager.OnPageChangeListener: onPageSelected also carries the page being
     * left.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position, int previousPosition);

        void onPageScrollStateChanged(int state);
    }

    public ItemLargeDetailViewPager(Context context) {
        super(context);
    }

    public ItemLargeDetailViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(final PagerAdapterBase adapter) {
        // Nine PagerAdapter methods forward one to one; any PagerAdapter method not overridden
        // here keeps its default and never reaches the base adapter.
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return adapter.isViewFromObject(view, object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return adapter.instantiateItem(container, position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                adapter.destroyItem(container, position, object);
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                adapter.setPrimaryItem(container, position, object);
            }

            @Override
            public void startUpdate(ViewGroup container) {
                adapter.startUpdate(container);
            }

            @Override
            public void finishUpdate(ViewGroup container) {
                adapter.finishUpdate(container);
            }

            @Override
            public Parcelable saveState() {
                return adapter.saveState();
            }

            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {
                adapter.restoreState(state, loader);
            }
        });
    }

    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        // Each call adds one more listener and does not replace an earlier one.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            // Seeded with the page showing at registration; each selection then overwrites it.
            private int mCurrent = getCurrentItem();
            // Starts idle, so scroll reports that arrive before the first drag are not passed on.
            private int mState = SCROLL_STATE_IDLE;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // a layout reports the page at rest too; only a page being dragged or settling scrolls
                if (SCROLL_STATE_IDLE != mState) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Read before it is overwritten so the listener gets the page being left; moving
                // from page 2 to page 3 reports (3, 2).
                int previous = mCurrent;
                mCurrent = position;
                listener.onPageSelected(position, previous);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Stored first so that onPageScrolled sees the new state; once the state is back
                // to idle, later scroll reports are dropped again.
                mState = state;
                listener.onPageScrollStateChanged(state);
            }
        });
    }
}
