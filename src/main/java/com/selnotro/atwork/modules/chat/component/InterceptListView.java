/*
 * A ListView that reports touch interception to a listener, skips or defers programmatic smooth
 * scrolls, and reapplies a scroll target once scrolling settles. smoothScrollToPositionFromTop
 * records the target and sets the smoothScrolling flag. handleScrollState, fed from the caller's
 * scroll listener, later clears the flag and snaps to that target, or clears it at once when the
 * user drags. scrollListBy works on every API level through a reflective fallback.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.lang.reflect.Method;

public class InterceptListView extends ListView {

    /**
     * Notified of each intercept check; it only observes, because the return value always comes
     * from super.
     */
    private OnInterceptListener interceptListener;
    /**
     * True from a deferred smooth scroll until handleScrollState clears it on idle or on a user
     * drag.
     */
    public boolean smoothScrolling = false;
    /**
     * Target of the last deferred smooth scroll; handleScrollState snaps back to it, and it stays
     * 0 if no scroll was ever requested.
     */
    private int targetPosition;


    public InterceptListView(Context context) {
        super(context);
    }

    public InterceptListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (null != interceptListener) {
            interceptListener.onTouchIntercept(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setOnInterceptListener(OnInterceptListener listener) {
        this.interceptListener = listener;
    }

    /***
     * 目标item已在顶部时不滚动, 否则记录目标位置并在下一帧执行平滑滚动
     */
    @Override
    public void smoothScrollToPositionFromTop(int position, int offset, int duration) {
        // Null when the position is off screen, and then the scroll always goes ahead.
        View targetView = getViewAtPosition(position);
        //目标item已在顶部，或在顶部以下但列表已无法向下滚动，则不再滚动
        if (null != targetView
                && (targetView.getTop() == 0 || targetView.getTop() > 0 && !canScrollVertically(1))) {
            return;
        }

        // The target is recorded before posting so handleScrollState can restore it after the
        // scroll ends.
        targetPosition = position;
        smoothScrolling = true;

        Handler handler = new Handler();
        // Posting runs the real scroll on the next pass of the message queue instead of inside the
        // caller's current frame.
        handler.post(()->
            super.smoothScrollToPositionFromTop(position, offset, duration)
        );
    }


    /**
     * 获取 ListView  指定位置的 View   <br>
     * <p>
     * AbsListView.getChildAt(int index)  它的 index 是指当前显示在屏幕上child view "序列"的位置<br>
     * 而不是adapter的数据位置, 因此需要减去第一个可见item的位置
     *
     * @param position adapter中的位置
     * @return 该位置不可见时返回null
     */
    public View getViewAtPosition(int position) {
        //相对position
        int index = position - getFirstVisiblePosition();
        // Example: position 12 with first visible 10 gives index 2; with 5 children on screen,
        // only indices 0 to 4 are valid.
        if (index < 0 || index >= getChildCount()) {
            return null;
        }
        return getChildAt(index);
    }

    public void setSmoothScrolling(boolean isSmoothScrolling) {
        this.smoothScrolling = isSmoothScrolling;
    }

    public boolean isSmoothScrolling() {
        return smoothScrolling;
    }

    /**
     * scrollTop is the offset given to setSelectionFromTop for the stored target.
     */
    public void handleScrollState(int scrollState, int firstVisibleItem, int scrollTop) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {

            Handler handler = new Handler();
            // After 100 ms the snap happens only if the first visible item hasn't moved, so a list
            // that is still settling is left alone.
            handler.postDelayed(() -> {
                if (firstVisibleItem == getFirstVisiblePosition()) {
                    setSmoothScrolling(false);
                    setSelectionFromTop(targetPosition, scrollTop);
                }
            }, 100);

        } else if (OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
            //当用户手动上拉或下拉时，立即取消平滑滚动状态
            setSmoothScrolling(false);
        }
    }


    @Override
    public void scrollListBy(int y) {
        // ListView gained scrollListBy in API 19; older versions fall back to the internal method.
        if (Build.VERSION.SDK_INT >= 19) {
            super.scrollListBy(y);
        } else {
            // y is negated and passed as both the total and the incremental delta.
            trackMotionScrollCompat(-y, -y);
        }
    }


    private void trackMotionScrollCompat(int deltaY, int incrementalDeltaY) {
        try {
            Method method = AbsListView.class.getDeclaredMethod("trackMotionScroll", int.class, int.class);
            method.setAccessible(true);
            method.invoke(this, deltaY, incrementalDeltaY);
        } catch (Exception e) {
            // Any reflection failure, such as the method being absent, is rethrown unchecked
            // rather than ignored.
            throw new RuntimeException(e);
        }
    }

    public interface OnInterceptListener {
        void onTouchIntercept(MotionEvent ev);
    }
}
