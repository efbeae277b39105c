/*
 * Draws three filled circles from the view centre, each growing from radius 0 to maxRadius over
 * two seconds and fading as it grows. The circles are staggered by about a third of the cycle.
 * start records the start time and triggers a redraw; each onDraw then asks for another frame 16ms
 * later until stop clears running.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rings that grow from the centre up to maxRadius and fade, while a voice plays.
 */
public class WaveView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float maxRadius = 100;

    private long startTime;

    private boolean running;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void start() {
        running = true;
        startTime = System.currentTimeMillis();
        invalidate();
    }

    public void stop() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) {
            return;
        }
        long elapsed = System.currentTimeMillis() - startTime;
        int baseAlpha = paint.getAlpha();
        for (int i = 0; i < 3; i++) {
            // Phase of this circle in the 2000ms cycle. At 1000ms elapsed, circle 1 is at
            // (1000+666)%2000/2000 = 0.833, so its radius is 0.833 of maxRadius and its alpha
            // about a sixth of the base.
            float fraction = ((elapsed + i * 666) % 2000) / 2000f;
            paint.setAlpha((int) (baseAlpha * (1 - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, paint);
        }
        paint.setAlpha(baseAlpha);
        postInvalidateDelayed(16);
    }
}
