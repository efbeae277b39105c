package com.selnotro.atwork.component;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * A SwitchCompat whose tap can be taken over: with an OnClickNotPerformToggleListener set, a tap
 * calls the listener and leaves the checked state alone, so the caller sets it once its request
 * has succeeded. Calling toggle or setChecked from code still changes the state.
 */
public class WorkplusSwitchCompat extends SwitchCompat {

    public interface OnClickNotPerformToggleListener {
        void onClick();
    }

    private OnClickNotPerformToggleListener mNotPerformToggleListener;

    private boolean mInPerformClick = false;

    public WorkplusSwitchCompat(Context context) {
        super(context);
    }

    public WorkplusSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkplusSwitchCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnClickNotPerformToggle(OnClickNotPerformToggleListener listener) {
        mNotPerformToggleListener = listener;
    }

    @Override
    public boolean performClick() {
        mInPerformClick = true;
        try {
            return super.performClick();
        } finally {
            mInPerformClick = false;
        }
    }

    @Override
    public void toggle() {
        if (mInPerformClick && null != mNotPerformToggleListener) {
            // the listener may toggle the switch itself: that toggle is a plain one
            mInPerformClick = false;
            mNotPerformToggleListener.onClick();
            return;
        }
        super.toggle();
    }
}
