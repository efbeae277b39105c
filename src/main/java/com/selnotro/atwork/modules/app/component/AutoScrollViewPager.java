/*
 * A ViewPager that advances pages on a timer and can change how swipes behave at the first and
 * last page. A Handler message with what 0 drives the timer: startAutoScroll schedules it, each
 * delivery scrolls one page and reschedules itself after interval, and stopAutoScroll removes it.
 * dispatchTouchEvent pauses the timer during a touch, resumes it afterwards, and records the down
 * position that onTouchEvent compares against to detect a swipe past an end. At construction,
 * reflection swaps in a FixedSpeedScroller so the speed of page animations can be scaled.
 */
package com.selnotro.atwork.modules.app.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {
    private Handler handler;

    /**
     * Delay in milliseconds between automatic page changes.
     */
    private long interval = 1500;
    /**
     * 0 moves backwards and any other value moves forwards.
     */
    private int direction = 1;
    private boolean cycle = true;
    private boolean stopScrollWhenTouch = true;
    /**
     * 0 leaves edge swipes to the pager; 1 and 2 are handled in onTouchEvent.
     */
    private int slideBorderMode = 0;
    private boolean borderAnimation = true;

    private boolean autoScrolling = false;
    /**
     * Set only when a touch, not the caller, stopped the timer, so lifting the finger never
     * restarts scrolling that the caller stopped.
     */
    private boolean pausedByTouch = false;

    private float touchX = 0f;
    private float downTouchX = 0f;

    private FixedSpeedScroller scroller = null;

	/**
	 * Created with no looper argument, so it runs on the thread that constructs the pager. Each
	 * what-0 message reschedules itself, which keeps the timer going until stopAutoScroll removes
	 * it.
	 */
	private class ScrollHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                scrollToNext();
                scheduleNext(interval);
            }
        }
    }

    public AutoScrollViewPager(Context context) {
        super(context);
        init();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init(){
        handler = new ScrollHandler();
        initScroller();
    }
    

    public void startAutoScroll(){
        autoScrolling = true;
        scheduleNext(interval);
    }

    public void stopAutoScroll(){
        autoScrolling = false;
        handler.removeMessages(0);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {

        super.setAdapter(adapter);
    }

    public void setScrollDurationFactor(double scrollFactor) {
        if(scroller != null){
            scroller.setScrollDurationFactor(scrollFactor);
        }
    }
    
    private void scheduleNext(long delay){
        // Clearing the pending message first keeps at most one queued, so repeated start calls do
        // not make pages advance faster.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, delay);
    }
    
    // Swaps the pager's private scroller for one whose scroll duration can be scaled
    private void initScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);{
                Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
                interpolatorField.setAccessible(true);

                scroller = new FixedSpeedScroller(getContext(), (Interpolator) interpolatorField.get(null));
                scrollerField.set(this, scroller);
            }
        } catch (Exception e) {
            // If reflection fails, scroller stays null and setScrollDurationFactor does nothing.
            e.printStackTrace();
        }
    }
    
    /**
     * Moves one page in the set direction and wraps only when cycle is on. With 3 pages, moving
     * forward from page 2 gives 3, which equals the count, so the pager jumps to page 0 using
     * borderAnimation; with cycle off it stays on page 2. Fewer than two pages never move.
     */
    public void scrollToNext(){
        PagerAdapter adapter = getAdapter();
        int currentItem = getCurrentItem();
        
        if(adapter == null){
            return;
        }
        
        int totalCount = adapter.getCount();
        
        if(totalCount <= 1){
            return;
        }
        
        if(direction == 0){
            currentItem--;
        }else{
            currentItem++;
        }
        
        if(currentItem < 0){
            if(cycle){
                setCurrentItem(totalCount - 1, borderAnimation);
            }
        }else if(currentItem == totalCount){
            if(cycle){
                setCurrentItem(0, borderAnimation);
            }
        }else{
            setCurrentItem(currentItem, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(stopScrollWhenTouch){
            // A touch pauses auto scrolling only if it was running; lifting the finger or a
            // cancelled gesture restarts it. Seen here even when a page consumes the touch.
            if(ev.getAction() == MotionEvent.ACTION_DOWN && autoScrolling){
                pausedByTouch = true;
                stopAutoScroll();
            }else if((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && pausedByTouch){
                pausedByTouch = false;
                startAutoScroll();
            }
        }
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            downTouchX = ev.getX();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // border mode 1 wraps around at the ends, 2 hands the gesture to the parent
        if(slideBorderMode == 1 || slideBorderMode == 2){
            touchX = ev.getX();
            int currentItem = getCurrentItem();
            PagerAdapter adapter;
            int pageCount = ((adapter = getAdapter()) == null) ? 0 : adapter.getCount();
            // Detects a drag toward the space before the first page or past the last page, by
            // comparing the current x with the x recorded on ACTION_DOWN.
            if((currentItem == 0 && downTouchX < touchX) || (currentItem == pageCount - 1 && downTouchX > touchX)){
                if(slideBorderMode == 2){
                    // Mode 2 lets the parent intercept, so an enclosing scrollable view can take
                    // over the edge swipe.
                    getParent().requestDisallowInterceptTouchEvent(false);
                }else{
                    if(pageCount > 1){
                        // Mode 1 jumps to the mirrored page: with 5 pages, page 0 goes to 4 and
                        // page 4 goes to 0.
                        setCurrentItem(pageCount - currentItem - 1, borderAnimation);
                    }
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return super.onTouchEvent(ev);
            }
        }
        // Away from the edges, the parent is kept from stealing horizontal drags.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(ev);
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public int getDirection() {
        // Any non-zero direction is reported as 1.
        return (direction == 0) ? 0 : 1;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    public int getSlideBorderMode() {
        return slideBorderMode;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    public void setBorderAnimation(boolean animation) {
        this.borderAnimation = animation;
    }
}
