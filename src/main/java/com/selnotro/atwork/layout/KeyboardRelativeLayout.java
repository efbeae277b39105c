package com.selnotro.atwork.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells when the soft keyboard shows or hides, judged from its own height:
 * on a resizing window the layout shrinks by the keyboard height when the keyboard shows, and
 * grows back when it hides.
 */
public class KeyboardRelativeLayout extends RelativeLayout {

    public static final int KEYBOARD_STATE_INIT = -1;
    public static final int KEYBOARD_STATE_HIDE = -2;
    public static final int KEYBOARD_STATE_SHOW = -3;

    /** Height changes smaller than this (in dp) are taken as layout changes, not the keyboard. */
    private static final int MIN_KEYBOARD_HEIGHT_DP = 100;

    public interface OnKeyboardChangeListener {
        void onKeyboardStateChange(int state);
    }

    public interface OnKeyBoardHeightListener {
        void onKeyboardHeight(int height);
    }

    private OnKeyboardChangeListener mKeyboardChangeListener;

    private OnKeyBoardHeightListener mKeyBoardHeightListener;

    private int mMaxHeight = 0;

    private boolean mKeyboardShown = false;

    public KeyboardRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnKeyboardChangeListener(OnKeyboardChangeListener listener) {
        mKeyboardChangeListener = listener;
    }

    public void setOnKeyBoardHeightListener(OnKeyBoardHeightListener listener) {
        mKeyBoardHeightListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A width change is a rotation: start measuring again from the new size.
        if (oldw != w) {
            mMaxHeight = h;
            return;
        }
        if (h > mMaxHeight) {
            mMaxHeight = h;
        }
        if (0 == oldh) {
            return;
        }

        int minKeyboardHeight = (int) (MIN_KEYBOARD_HEIGHT_DP * getResources().getDisplayMetrics().density);
        int keyboardHeight = mMaxHeight - h;

        if (keyboardHeight > minKeyboardHeight) {
            if (null != mKeyBoardHeightListener) {
                mKeyBoardHeightListener.onKeyboardHeight(keyboardHeight);
            }
            mKeyboardShown = true;
            notifyState(KEYBOARD_STATE_SHOW);

        } else if (mKeyboardShown) {
            mKeyboardShown = false;
            notifyState(KEYBOARD_STATE_HIDE);
        }
    }

    private void notifyState(int state) {
        if (null != mKeyboardChangeListener) {
            mKeyboardChangeListener.onKeyboardStateChange(state);
        }
    }
}
