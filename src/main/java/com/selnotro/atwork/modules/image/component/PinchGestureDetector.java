/*
 * Recognizes a two-finger pinch from raw touch events and reports it through a PinchListener. A
 * second finger going down starts a gesture only if neither finger lies within the system edge
 * slop of the screen border; otherwise the gesture is marked sloppy and begins on a later move
 * once both fingers leave the edge zone. While in progress, each move recomputes finger vectors
 * and pressure against the last accepted event and offers a scale callback at the two fingers'
 * midpoint. Span and scale getters are lazily derived from the vectors stored by the latest
 * update. A pointer going up or a cancel ends the gesture and recycles the held events.
 */
package com.selnotro.atwork.modules.image.component;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class PinchGestureDetector {

    public static final String TAG = "l";

    /**
     * Default listener that accepts every gesture start and declines every scale step; declining
     * keeps the old reference event, so later scale factors measure against where the gesture last
     * was accepted.
     */
    public static class SimplePinchListener implements PinchListener {

        @Override
        public boolean onPinchBegin(PinchGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onPinchScale(PinchGestureDetector detector, float focusX, float focusY) {
            return false;
        }

        @Override
        public void onPinchEnd(PinchGestureDetector detector) {
            // Do nothing
        }

    }

    /**
     * onPinchBegin's return value becomes the in-progress flag, and onPinchScale's return decides
     * whether the current event becomes the new reference for the next scale factor.
     */
    public interface PinchListener {

        boolean onPinchBegin(PinchGestureDetector detector);

        boolean onPinchScale(PinchGestureDetector detector, float focusX, float focusY);

        void onPinchEnd(PinchGestureDetector detector);

    }

    private final Context mContext;
    private final PinchListener listener;

    /**
     * Own copies made with MotionEvent.obtain; each must be recycled before being replaced or
     * dropped, which reset and updateStateByEvent do.
     */
    private MotionEvent prevEvent;
    private MotionEvent currEvent;

    /**
     * Vector from pointer 0 to pointer 1 in the current event; the prev pair holds the same vector
     * for the reference event.
     */
    private float currFingerDiffX;
    private float currFingerDiffY;
    private float prevFingerDiffX;
    private float prevFingerDiffY;
    private float currSpan;
    /**
     * -1 marks a span not yet computed for the current update; the getters fill it in on first
     * use.
     */
    private float prevSpan;
    private float focusX;
    private float focusY;
    private float currPressure, prevPressure;
    private float scaleFactor;
    private long timeDelta;
    /**
     * Width in pixels of the screen-border band where a second finger makes the gesture sloppy.
     */
    private final float edgeSlop;
    private float rightSlopEdge;
    private float bottomSlopEdge;
    /**
     * True while a pinch was refused only because a finger sat in the edge band; moves keep
     * retesting it.
     */
    private boolean sloppyGesture;
    /**
     * Set only from onPinchBegin's answer; selects which switch handles each event.
     */
    private boolean inProgress;

    public PinchGestureDetector(Context context, PinchListener listener) {

        final ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        mContext = context;
        this.listener = listener;
        edgeSlop = viewConfiguration.getScaledEdgeSlop();

    }

    /**
     * Drives the gesture state machine; always returns true so the caller keeps receiving the rest
     * of the touch stream.
     */
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        if (!inProgress) {
            switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                // Far edges of the allowed area, e.g. a 1080-pixel-wide screen with a 24-pixel
                // slop gives a right limit of 1056.
                rightSlopEdge = metrics.widthPixels - edgeSlop;
                bottomSlopEdge = metrics.heightPixels - edgeSlop;

                // Drops any events left from an earlier gesture before a new reference event is
                // taken.
                reset();

                prevEvent = MotionEvent.obtain(event);
                timeDelta = 0;

                updateStateByEvent(event);

                // See if at edge
                boolean edgeSlopBehavior = false;
                final float edgeSlop = this.edgeSlop;
                final float rightSlop = rightSlopEdge;
                final float bottomSlop = bottomSlopEdge;
                final float x0raw = event.getRawX();
                final float y0raw = event.getRawY();
                // Pointer 1 is converted to screen coordinates so it can be tested against the
                // same limits as pointer 0's raw position.
                final float x1 = getAdjustedX(event, 1);
                final float y1 = getAdjustedY(event, 1);

                if (x0raw < edgeSlop || y0raw < edgeSlop || x0raw > rightSlop || y0raw > bottomSlop) {
                    edgeSlopBehavior = true;
                }

                if (x1 < edgeSlop || y1 < edgeSlop || x1 > rightSlop || y1 > bottomSlop) {
                    edgeSlopBehavior = true;
                }

                // The begin callback is withheld for edge touches, so a swipe in from the border
                // does not start a pinch.
                if (edgeSlopBehavior) {
                    // Just don't do anything (sloppy)
                    sloppyGesture = true;
                } else {
                    sloppyGesture = false;
                    inProgress = listener.onPinchBegin(this);
                }
                break;
            }

            case MotionEvent.ACTION_MOVE:
                // Only the edge test is repeated here; the reference event stays the one taken on
                // pointer down, so the first scale after a late begin is measured from that
                // moment.
                if (sloppyGesture) {
                    // A move with fewer than two pointers makes pointer-index lookups throw; the
                    // exception is swallowed and the gesture stays sloppy.
                    try {
                        // See if at edge
                        boolean edgeSlopBehavior = false;
                        final float edgeSlop = this.edgeSlop;
                        final float rightSlop = rightSlopEdge;
                        final float bottomSlop = bottomSlopEdge;
                        final float x0raw = event.getRawX();
                        final float y0raw = event.getRawY();
                        final float x1 = getAdjustedX(event, 1);
                        final float y1 = getAdjustedY(event, 1);

                        if (x0raw < edgeSlop || y0raw < edgeSlop || x0raw > rightSlop || y0raw > bottomSlop) {
                            edgeSlopBehavior = true;
                        }
                        if (x1 < edgeSlop || y1 < edgeSlop || x1 > rightSlop || y1 > bottomSlop) {
                            edgeSlopBehavior = true;
                        }

                        if (!edgeSlopBehavior) {
                            sloppyGesture = false;
                            inProgress = listener.onPinchBegin(this);
                        }
                    } catch (IllegalArgumentException e) {

                    }
                }
                break;

            default:
                break;
            }
        } else {
            switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_UP:

                updateStateByEvent(event);

                // A gesture that reached this branch started through onPinchBegin, so it gets the
                // matching end call before state is cleared.
                if (!sloppyGesture) {
                    listener.onPinchEnd(this);
                }
                reset();
                break;

            case MotionEvent.ACTION_CANCEL:
                if (!sloppyGesture) {
                    listener.onPinchEnd(this);
                }
                reset();
                break;

            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_MOVE:

                updateStateByEvent(event);

                // Midpoint of the first two pointers, e.g. (100,200) and (300,400) give (200,300).
                focusX = (event.getX(0) + event.getX(1)) / 2.0f;
                focusY = (event.getY(0) + event.getY(1)) / 2.0f;

                // A scale step is offered only if combined pressure stayed above two-thirds of the
                // reference value; e.g. 0.6 against 1.0 skips it. The reference event advances
                // only when the listener accepts the step.
                if ((currPressure / prevPressure) > 0.67f && listener.onPinchScale(this, focusX, focusY)) {
                    prevEvent.recycle();
                    prevEvent = MotionEvent.obtain(event);
                }
                break;
            }
        }

        return true;
    }

    /**
     * Adds pointer 0's raw-minus-local offset to the given pointer's local x; returns 0 if the
     * pointer index is invalid.
     */
    private static float getAdjustedX(MotionEvent event, int pointerIndex) {
        float x1 = 0;
        try {
            float xRawDiff = event.getRawX() - event.getX();
            x1 = event.getX(pointerIndex) + xRawDiff;
        } catch (IllegalArgumentException e) {
        }
        return x1;
    }

    private static float getAdjustedY(MotionEvent event, int pointerIndex) {
        float yRawDiff = event.getRawY() - event.getY();
        return event.getY(pointerIndex) + yRawDiff;
    }

    /**
     * Needs prevEvent already set and both events holding at least two pointers. Stores a copy of
     * the event as current and derives both finger vectors, elapsed time and summed pressures from
     * the reference and current events.
     */
    private void updateStateByEvent(MotionEvent currentEvent) {
        final MotionEvent prev = prevEvent;

        if (currEvent != null) {
            currEvent.recycle();
        }
        currEvent = MotionEvent.obtain(currentEvent);

        // Invalidates the cached span and scale values so the getters recompute them from the new
        // vectors.
        currSpan = -1;
        prevSpan = -1;
        scaleFactor = -1;

        // Previous
        final float px0 = prev.getX(0);
        final float py0 = prev.getY(0);
        final float px1 = prev.getX(1);
        final float py1 = prev.getY(1);
        final float pvx = px1 - px0;
        final float pvy = py1 - py0;
        prevFingerDiffX = pvx;
        prevFingerDiffY = pvy;

        // Current
        final float cx0 = currentEvent.getX(0);
        final float cy0 = currentEvent.getY(0);
        final float cx1 = currentEvent.getX(1);
        final float cy1 = currentEvent.getY(1);
        final float cvx = cx1 - cx0;
        final float cvy = cy1 - cy0;
        currFingerDiffX = cvx;
        currFingerDiffY = cvy;

        timeDelta = currentEvent.getEventTime() - prev.getEventTime();

        currPressure = currentEvent.getPressure(0) + currentEvent.getPressure(1);
        prevPressure = prev.getPressure(0) + prev.getPressure(1);
    }

    /**
     * Recycles both held events and clears both flags, returning the detector to its idle state.
     */
    private void reset() {
        if (prevEvent != null) {
            prevEvent.recycle();
            prevEvent = null;
        }
        if (currEvent != null) {
            currEvent.recycle();
            currEvent = null;
        }
        sloppyGesture = false;
        inProgress = false;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public float getCurrentSpan() {
        if (currSpan == -1) {
            final float cvx = currFingerDiffX;
            final float cvy = currFingerDiffY;
            currSpan = (float) Math.sqrt(cvx * cvx + cvy * cvy);
        }
        return currSpan;
    }

    public float getPreviousSpan() {
        if (prevSpan == -1) {
            final float pvx = prevFingerDiffX;
            final float pvy = prevFingerDiffY;
            prevSpan = (float) Math.sqrt(pvx * pvx + pvy * pvy);
        }
        return prevSpan;
    }

    /**
     * Ratio of current to reference span, e.g. fingers moving from 100 to 150 pixels apart give
     * 1.5.
     */
    public float getScaleFactor() {
        if (scaleFactor == -1) {
            scaleFactor = getCurrentSpan() / getPreviousSpan();
        }
        return scaleFactor;
    }

}
