package com.selnotro.atwork.modules.image.component;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The platform's gesture detector, also telling when the finger is lifted (onUp).
 */
public class ImageGestureDetector {

    /**
     * The gestures of the picture viewer; each returns whether it was handled.
     */
    public static class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {

        public boolean onUp(MotionEvent e) {
            return false;
        }
    }

    private final GestureDetector mDetector;

    private final SimpleGestureListener mListener;

    public ImageGestureDetector(Context context, SimpleGestureListener listener) {
        mDetector = new GestureDetector(context, listener);
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mDetector.onTouchEvent(event);
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            handled |= mListener.onUp(event);
        }
        return handled;
    }
}
