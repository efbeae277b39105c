package com.selnotro.atwork.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A grid that reports a tap on its blank part (no item under the finger).
 */
public class WhiteClickGridView extends GridView {

    public interface OnTouchInvalidPositionListener {
        /** The tap hit no item; true consumes it. */
        boolean onTouchInvalidPosition(int position);
    }

    private OnTouchInvalidPositionListener listener;

    public WhiteClickGridView(Context context) {
        super(context);
    }

    public WhiteClickGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null != listener && MotionEvent.ACTION_UP == event.getAction()) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            if (INVALID_POSITION == position && listener.onTouchInvalidPosition(position)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
