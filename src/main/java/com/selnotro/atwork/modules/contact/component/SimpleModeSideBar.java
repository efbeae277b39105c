/*
 * Vertical alphabet index bar drawn as equal-height cells centered in the view. onDraw computes
 * the cell height and top padding, and dispatchTouchEvent reuses those values to turn the touch y
 * into a letter index. Touches are therefore mapped correctly only after at least one draw. On
 * each change of touched letter it notifies the listener, moves an optional popup TextView next to
 * that letter and highlights it. Release or cancel clears the highlight and hides the popup.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;

public class SimpleModeSideBar extends View {

    private OnTouchingLetterChangedListener touchListener;
    /**
     * Default set of 27 entries, A to Z plus "#", which also fixes the 27-cell grid used in
     * onDraw.
     */
    private String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N","O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * The array that is drawn and hit-tested; setLetters swaps it and redraws.
     */
    private String[] displayLetters = letters;
    /**
     * -1 means no letter is touched, so nothing is highlighted.
     */
    private int touchedIndex = -1;
    private int mPaddingTop;
    private int cellHeight;

    public void setTextView(TextView popupTextView) {
        this.popupTextView = popupTextView;
    }

    private TextView popupTextView;

    private Paint paint = new Paint();

    public void setLetters(String[] letters) {
        this.displayLetters = letters;
        invalidate();
    }

    public SimpleModeSideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SimpleModeSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor goes through setLetters; in all constructors displayLetters
        // already starts as the same default array.
        setLetters(letters);
    }

    public SimpleModeSideBar(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = this.getHeight();
        int width = this.getWidth();
        // Cell height is always height/27, whatever the letter count, and a shorter list is
        // centered by the top padding; height 540 gives cellHeight 20, and 10 letters take 200px,
        // leaving padding (540-200)/2 = 170.
        cellHeight = height / 27;
        mPaddingTop = (height - (cellHeight * displayLetters.length)) / 2;

        for(int i=0; i<displayLetters.length; i++) {
            paint.setColor(getResources().getColor(R.color.common_text_color));
            paint.setAntiAlias(true);
            paint.setTextSize(DensityUtil.sp2px(getContext(), 11f));

            if(i == touchedIndex) {
                paint.setColor(getResources().getColor(R.color.common_blue_bg));
                paint.setFakeBoldText(true);
            }

            // Centers each letter horizontally by subtracting half its measured width from the
            // middle.
            float x = width / 2 - paint.measureText(displayLetters[i]) / 2;
            // The baseline sits at the bottom of cell i; with cellHeight 20 and padding 170,
            // letter 0 is drawn at y = 190.
            float y = cellHeight * i + cellHeight + mPaddingTop;

            canvas.drawText(displayLetters[i], x, y, paint);
            // Reset clears the highlight color and bold after each letter, which is why color,
            // antialiasing and size are set again on every pass.
            paint.reset();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldTouchedIndex = touchedIndex;
        final OnTouchingLetterChangedListener listener = touchListener;

        final int totalHeight = cellHeight * displayLetters.length;
        // Maps y to a cell index; with padding 170, 10 letters and total 200, y = 235 gives
        // floor(65/200*10) = 3, while y = 100 gives floor(-3.5) = -4, which the range check below
        // ignores.
        final int c = (int) Math.floor(((y - mPaddingTop) / totalHeight) * displayLetters.length);

        switch (action) {
            // every action other than ACTION_UP and ACTION_CANCEL updates the touched letter
            default:
                setBackgroundResource(R.color.transparent);

                // Acting only on a change of index makes the listener fire once per letter while
                // dragging, not on every move event.
                if(oldTouchedIndex != c) {
                    if(c >= 0 && c >=0 && c < displayLetters.length) {
                        if(listener != null) {
                            listener.onLetterTouched(displayLetters[c]);
                        }

                        if(popupTextView != null) {
                            popupTextView.setText(displayLetters[c]);
                            // Places the popup so its bottom lines up with the touched letter's
                            // baseline, shifted by 80dp down and 1dp up.
                            popupTextView.setTranslationY(
                                            cellHeight * c + cellHeight + mPaddingTop + DensityUtil.dip2px(getContext(), 80f)
                                            - popupTextView.getHeight() - DensityUtil.dip2px(AtworkApplication.baseContext, 1f) );
                            popupTextView.setVisibility(View.VISIBLE);
                        }

                        touchedIndex = c;
                        invalidate();
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundDrawable(new ColorDrawable(0x00000000));
                // Clearing the index and redrawing removes the highlight on release or cancel.
                touchedIndex = -1;
                invalidate();

                if(popupTextView != null) {
                    popupTextView.setVisibility(View.INVISIBLE);
                }

                break;
        }

        // Always returns true, so this view consumes every touch event it receives.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.touchListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onLetterTouched(String letter);
    }
}
