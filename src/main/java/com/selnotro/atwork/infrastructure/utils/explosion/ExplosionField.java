package com.selnotro.atwork.infrastructure.utils.explosion;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A layer over the activity's content where a view bursts into particles of its own pixels; the
 * view itself is hidden.
 */
public class ExplosionField extends View {

    private static final long DURATION = 1000;

    private final List<float[]> particles = new ArrayList<>();

    private final Paint paint = new Paint();

    private long startTime;

    public ExplosionField(Context context) {
        super(context);
    }

    public static ExplosionField attach(Activity activity) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        ExplosionField field = new ExplosionField(activity);
        root.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return field;
    }

    public void explode(View view) {
        Rect bounds = new Rect();
        view.getGlobalVisibleRect(bounds);
        int[] location = new int[2];
        getLocationOnScreen(location);
        bounds.offset(-location[0], -location[1]);
        if (0 < view.getWidth() && 0 < view.getHeight()) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            Random random = new Random();
            int step = Math.max(8, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 15);
            for (int x = 0; x < bitmap.getWidth(); x += step) {
                for (int y = 0; y < bitmap.getHeight(); y += step) {
                    // x, y, speed x, speed y, colour, size
                    particles.add(new float[]{bounds.left + x, bounds.top + y, (random.nextFloat() - 0.5f) * step * 2,
                            (random.nextFloat() - 0.7f) * step * 2, bitmap.getPixel(x, y), step / 2f});
                }
            }
            bitmap.recycle();
        }
        view.setVisibility(View.INVISIBLE);
        startTime = System.currentTimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float t = (System.currentTimeMillis() - startTime) / (float) DURATION;
        if (1 < t || particles.isEmpty()) {
            particles.clear();
            return;
        }
        for (float[] p : particles) {
            paint.setColor((int) p[4]);
            paint.setAlpha((int) (paint.getAlpha() * (1 - t)));
            canvas.drawCircle(p[0] + p[2] * t * 10, p[1] + p[3] * t * 10 + t * t * 200, p[5] * (1 - t), paint);
        }
        postInvalidateDelayed(16);
    }
}
