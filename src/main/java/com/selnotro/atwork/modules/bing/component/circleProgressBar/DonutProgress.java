/*
 * Draws the progress as one stroked arc. setProgress clamps the value and redraws. onDraw sizes
 * the stroke from the view's width and sweeps 3.6 degrees per point, starting at 12 o'clock.
 */
package com.selnotro.atwork.modules.bing.component.circleProgressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as the progress (0 to 100) grows.
 */
public class DonutProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(0x1a, 0x98, 0xff));
    }

    public void setProgress(int progress) {
        // Values outside the range are pinned to it: 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the width and at least 2 px, so a view 120 px wide draws a 10
        // px ring.
        float stroke = Math.max(2f, getWidth() / 12f);
        paint.setStrokeWidth(stroke);
        // The oval is inset by half the stroke so the line is not clipped at the edges; a 120×120
        // view with a 10 px stroke gets bounds 5 to 115.
        bounds.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        // -90 degrees is the top of the ring. A progress of 25 sweeps 90 degrees, reaching 3
        // o'clock.
        canvas.drawArc(bounds, -90, 360f * progress / 100, false, paint);
    }
}
