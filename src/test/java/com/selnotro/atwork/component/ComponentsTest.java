/*
 * Exercises three custom views directly on Robolectric's application context. LineView stretches
 * to the display width, AtWorkGridView lays out every item even under a tiny height limit, and
 * MatrixImageView moves or scales its image matrix from touch events. The image tests share
 * matrixImage for a laid-out view and twoFingers for two-pointer events.
 */
package com.selnotro.atwork.component;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theProgressLineSpansTheScreen() {
        FrameLayout parent = new FrameLayout(context);
        LineView line = new LineView(context);
        // The line starts 10 px wide, so the assert shows that setScreenWidth changed it.
        parent.addView(line, new FrameLayout.LayoutParams(10, 4));
        line.setScreenWidth();
        assertEquals(context.getResources().getDisplayMetrics().widthPixels, line.getLayoutParams().width);
    }

    @Test
    public void theGridShowsEveryRowAtFullHeight() {
        AtWorkGridView grid = new AtWorkGridView(context, true);
        grid.setNumColumns(3);
        grid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, Arrays.asList("1", "2", "3", "4", "5", "6", "7")));
        // Only 10 px of height is allowed, less than one row, yet 7 items in 3 columns make 3 rows
        // and all 7 children still exist after layout.
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
        assertEquals(7, grid.getChildCount());
    }

    /** A 20 px image laid out in a 200 px view, scaled by its matrix. */
    private MatrixImageView matrixImage() {
        MatrixImageView image = new MatrixImageView(context);
        image.setScaleType(ImageView.ScaleType.MATRIX);
        image.setImageBitmap(android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888));
        image.layout(0, 0, 200, 200);
        return image;
    }

    @Test
    public void oneFingerDragsTheImage() {
        MatrixImageView image = matrixImage();
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Moving the one finger from (10,10) to (60,40) shifts the starting identity matrix by
        // 60-10 = 50 in x and 40-10 = 30 in y.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        assertEquals(50f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(30f, values[Matrix.MTRANS_Y], 0.01f);
    }

    private static MotionEvent twoFingers(int action, float secondX) {
        // The pointers get ids 0 and 1; the first finger stays at (10,10) and only the second
        // finger's x varies.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 10;
        at[0].y = 10;
        at[1].x = secondX;
        at[1].y = 10;
        long now = SystemClock.uptimeMillis();
        // Two pointers, no meta or button state, precision 1 in x and y, and zero for device, edge
        // flags, source and flags.
        return MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aSecondFingerLandingCloseByThenSpreadingLeavesTheImageUnscaled() {
        MatrixImageView image = matrixImage();
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Pointer index 1 shifted into the action marks the second finger as the one that went
        // down, 4 px from the first.
        image.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 14));
        // The fingers spread from 4 px to 100 px apart, yet the asserted x scale stays 1: a pinch
        // begun this close does not zoom.
        image.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 110));
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        assertEquals(1f, values[Matrix.MSCALE_X], 0.01f);
    }
}
