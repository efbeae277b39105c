/*
 * Keeps the SeekBar's own progress as the left index and a separate right index. A user move sets
 * the right index to that same progress. setThumbIndices stores the right index and then sets the
 * progress. That progress change is not from the user, so the listener is not told.
 */
package com.selnotro.atwork.component.seekbar.sliding;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A bar of six ticks (0 to 5) whose two thumbs can be moved; used with both thumbs together, as a
 * single slider. Moving it by hand reports the tick indices; setThumbIndices reports nothing.
 */
public class SlidingSeekBar extends SeekBar {

    public interface OnRangeBarChangeListener {
        void onIndexChange(SlidingSeekBar bar, int leftThumbIndex, int rightThumbIndex);
    }

    private OnRangeBarChangeListener mListener;

    private int mRightIndex;

    public SlidingSeekBar(Context context) {
        this(context, null);
    }

    public SlidingSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(5);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mRightIndex = progress;
                }
                if (fromUser && null != mListener) {
                    // After a user move the right index equals progress, so dragging to tick 3
                    // reports (3, 3). Math.max keeps the reported right index from falling below
                    // the left.
                    mListener.onIndexChange(SlidingSeekBar.this, progress, Math.max(progress, mRightIndex));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setThumbIndices(int leftThumbIndex, int rightThumbIndex) {
        mRightIndex = rightThumbIndex;
        setProgress(leftThumbIndex);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mListener = listener;
    }
}
