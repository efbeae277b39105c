/*
 * Stand-in for Lock9View (com.takwolf.android.lock9), the nine-dot gesture lock view, which the
 * app calls under its obfuscated names. Only the members the app calls.
 */
package com.takwolf.android.lock9;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Nine dots in a 3 x 3 grid. The user draws a path through them; lifting the finger ends the
 * pattern, which is reported as the string of the dot numbers passed (1 to 9, row by row). A
 * pattern of fewer than four dots is reported as too short.
 */
public class Lock9View extends View {

    /** The least number of dots of a valid pattern. */
    public static final int MIN_POINTS = 4;

    /** How long the success or error colour stays before the pattern is cleared. */
    private static final long RESULT_SHOW_MILLIS = 800;

    /**
     * Callback of a finished pattern.
     */
    public interface a_2 {
        /** The pattern is finished ("onFinish"). */
        void eF(String password);

        /** The pattern has fewer than MIN_POINTS dots ("onTooShort"). */
        void kJ(String password);
    }

    private enum State {
        NORMAL, SUCCESS, ERROR
    }

    private final List<Integer> selected = new ArrayList<>();

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Runnable clearRunnable = this::clear;

    private a_2 callBack;

    private State state = State.NORMAL;

    private float touchX = -1;

    private float touchY = -1;

    private boolean drawing = false;

    public Lock9View(Context context) {
        this(context, null);
    }

    public Lock9View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Lock9View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setCallBack(a_2 callBack) {
        this.callBack = callBack;
    }

    /** Clears the pattern at once. */
    public void clear() {
        removeCallbacks(clearRunnable);
        selected.clear();
        state = State.NORMAL;
        drawing = false;
        invalidate();
    }

    /** Shows the pattern as accepted, then clears it ("showSuccess"). */
    public void ayI() {
        showResult(State.SUCCESS);
    }

    /** Shows the pattern as wrong, then clears it ("showError"). */
    public void ayJ() {
        showResult(State.ERROR);
    }

    private void showResult(State result) {
        state = result;
        drawing = false;
        invalidate();
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, RESULT_SHOW_MILLIS);
    }

    /** The pattern drawn so far, as dot numbers. */
    public String getPattern() {
        StringBuilder sb = new StringBuilder();
        for (Integer index : selected) {
            sb.append(index + 1);
        }
        return sb.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (0 == size) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }

    private float cellSize() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int index) {
        return getPaddingLeft() + cellSize() * (index % 3 + 0.5f);
    }

    private float centerY(int index) {
        return getPaddingTop() + cellSize() * (index / 3 + 0.5f);
    }

    private int dotAt(float x, float y) {
        float radius = cellSize() * 0.3f;
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            if (dx * dx + dy * dy <= radius * radius) {
                return i;
            }
        }
        return -1;
    }

    private void select(int index) {
        if (index < 0 || selected.contains(index)) {
            return;
        }
        // A dot lying exactly between the last dot and this one is passed through on the way.
        if (!selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            int rowSum = last / 3 + index / 3;
            int colSum = last % 3 + index % 3;
            if (rowSum % 2 == 0 && colSum % 2 == 0) {
                int middle = (rowSum / 2) * 3 + colSum / 2;
                if (middle != last && middle != index && !selected.contains(middle)) {
                    selected.add(middle);
                }
            }
        }
        selected.add(index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clear();
                drawing = true;
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (!drawing) {
                    return true;
                }
                touchX = event.getX();
                touchY = event.getY();
                select(dotAt(touchX, touchY));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!drawing) {
                    return true;
                }
                drawing = false;
                invalidate();
                finishPattern();
                return true;
            case MotionEvent.ACTION_CANCEL:
                clear();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void finishPattern() {
        if (selected.isEmpty()) {
            return;
        }
        String pattern = getPattern();
        if (null == callBack) {
            return;
        }
        if (selected.size() < MIN_POINTS) {
            callBack.kJ(pattern);
        } else {
            callBack.eF(pattern);
        }
    }

    private int stateColor() {
        switch (state) {
            case SUCCESS:
                return Color.rgb(0x2E, 0xB8, 0x5C);
            case ERROR:
                return Color.rgb(0xE5, 0x3E, 0x3E);
            default:
                return Color.rgb(0x1A, 0x98, 0xFF);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellSize();
        int color = stateColor();

        linePaint.setColor(color);
        linePaint.setStrokeWidth(cell * 0.05f);
        for (int i = 1; i < selected.size(); i++) {
            int from = selected.get(i - 1);
            int to = selected.get(i);
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), linePaint);
        }
        if (drawing && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }

        for (int i = 0; i < 9; i++) {
            boolean on = selected.contains(i);
            dotPaint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            dotPaint.setStrokeWidth(cell * 0.03f);
            dotPaint.setColor(on ? color : Color.GRAY);
            canvas.drawCircle(centerX(i), centerY(i), cell * (on ? 0.15f : 0.12f), dotPaint);
        }
    }
}
