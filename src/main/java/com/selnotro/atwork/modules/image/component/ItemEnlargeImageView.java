/*
 * Shows a picture fitted and centred in the view, then lets it be zoomed and panned by a pinch or
 * by the host's calls. The picture's on-screen placement is a base matrix, set from the view and
 * picture sizes, followed by a supplementary matrix holding the zoom and pan; their product is
 * pushed to the ImageView after every change. A new picture resets the zoom, and a layout change
 * refits the base. Zoom and pan calls may push the picture past the view's edges; center pulls it
 * back.
 */
package com.selnotro.atwork.modules.image.component;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that can be enlarged with two fingers once setScaleGesture has been called, or zoomed
 * and panned by its host through the zoom methods.
 */
public class ItemEnlargeImageView extends ImageView {

    /**
     * Null until setScaleGesture is called; while null, touches go to the ImageView as usual.
     */
    private ScaleGestureDetector scaleDetector;

    /**
     * The last zoom set by a pinch, always between 1 and 4.
     */
    private float scale = 1f;

    /** The picture shown and its zoom: fitted into the view (base), times the user's zoom and pan (supp). */
    public final RotateBitmap mBitmapDisplayed = new RotateBitmap();
    /**
     * Bounds used by zoomTo; they are zoom levels on top of the fitted size, where 1 is the fitted
     * size.
     */
    public float mMaxZoom = 3f;
    public float mMinZoom = 1f;
    /**
     * Set by fitBase to the scale that fits the picture into the view.
     */
    public float mInitZoom = 1f;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    /**
     * Scratch array that getScale reads the supplementary matrix into.
     */
    private final float[] mValues = new float[9];

    public ItemEnlargeImageView(Context context) {
        this(context, null);
    }

    public ItemEnlargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The image matrix is drawn only with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
    }

    public static class RotateBitmap {
        private android.graphics.Bitmap mBitmap;

        public android.graphics.Bitmap getBitmap() {
            return mBitmap;
        }
    }

    @Override
    public void setImageDrawable(android.graphics.drawable.Drawable drawable) {
        super.setImageDrawable(drawable);
        // Field initializers run only after the superclass constructor returns, so mSuppMatrix is
        // still null on that call.
        if (null == mSuppMatrix) {
            return; // called by ImageView's constructor
        }
        // Any drawable other than a BitmapDrawable leaves no bitmap here.
        mBitmapDisplayed.mBitmap = drawable instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap() : null;
        // A new picture starts unzoomed and unpanned.
        mSuppMatrix.reset();
        fitBase();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The base depends on the view's size; the zoom and pan are kept.
        if (changed) {
            fitBase();
        }
    }

    /** The picture fitted into the view, centred, not enlarged beyond its own size times three. */
    private void fitBase() {
        android.graphics.drawable.Drawable d = getDrawable();
        mBaseMatrix.reset();
        if (null != d && 0 < getWidth() && 0 < getHeight() && 0 < d.getIntrinsicWidth() && 0 < d.getIntrinsicHeight()) {
            // Example: a 100x100 picture in a 1080x1920 view gives min(10.8, 19.2) = 10.8, capped
            // to 3, and is shifted by (1080-300)/2 = 390 and (1920-300)/2 = 810 to centre it.
            float scale = Math.min(Math.min(getWidth() / (float) d.getIntrinsicWidth(), getHeight() / (float) d.getIntrinsicHeight()), 3f);
            mBaseMatrix.postScale(scale, scale);
            mBaseMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2f, (getHeight() - d.getIntrinsicHeight() * scale) / 2f);
            // Left at its previous value when there is no drawable or a size is zero.
            mInitZoom = scale;
        }
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * The base is applied first and the zoom and pan after it, so pans and zoom centres are in
     * view pixels. The same Matrix object is returned each time and is overwritten by the next
     * call.
     */
    public Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    public float getScale() {
        mSuppMatrix.getValues(mValues);
        // The supplementary matrix only ever gets scales and translations, so its x scale is the
        // zoom over the fitted size.
        return mValues[Matrix.MSCALE_X];
    }

    public void zoomTo(float scale) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
    }

    public void zoomTo(float scale, float centerX, float centerY) {
        // Example with the defaults: asking for 5 zooms to 3, and asking for 0.5 zooms to 1.
        zoomToNoCenter(Math.max(mMinZoom, Math.min(mMaxZoom, scale)), centerX, centerY);
        center(true, true);
    }

    public void zoomToPoint(float scale, float pointX, float pointY) {
        zoomTo(scale, pointX, pointY);
    }

    /** Zooms to scale about the point, without keeping the picture in bounds. */
    public void zoomToNoCenter(float scale, float centerX, float centerY) {
        // Scales by the ratio of the target to the current zoom; from 2 to 3 that is 1.5 about the
        // point.
        mSuppMatrix.postScale(scale / getScale(), scale / getScale(), centerX, centerY);
        setImageMatrix(getImageViewMatrix());
    }

    public void zoomToNoCenterValue(float scale, float centerX, float centerY) {
        zoomToNoCenter(scale, centerX, centerY);
    }

    /** The view springs from the size ratio from back to to, about the point. */
    public void zoomBounce(float from, float to, float centerX, float centerY) {
        // The animation only changes how the view is drawn for 200 ms; the matrices are left as
        // they are.
        android.view.animation.ScaleAnimation animation = new android.view.animation.ScaleAnimation(from, to, from, to,
                android.view.animation.Animation.ABSOLUTE, centerX, android.view.animation.Animation.ABSOLUTE, centerY);
        animation.setDuration(200);
        startAnimation(animation);
    }

    public void panBy(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /** Keeps the picture in the view: centred along a side where it is smaller, its edges at the view's where larger. */
    public void center(boolean horizontal, boolean vertical) {
        android.graphics.drawable.Drawable d = getDrawable();
        if (null == d) {
            return;
        }
        android.graphics.RectF rect = new android.graphics.RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // The picture's bounds, taken into view pixels.
        getImageViewMatrix().mapRect(rect);
        mSuppMatrix.postTranslate(horizontal ? shift(rect.left, rect.right, getWidth()) : 0, vertical ? shift(rect.top, rect.bottom, getHeight()) : 0);
        setImageMatrix(getImageViewMatrix());
    }

    private static float shift(float start, float end, int size) {
        if (end - start < size) {
            // Example: a picture spanning 100 to 700 in a 1080-wide view is 600 wide, so it moves
            // by 240 - 100 = 140 and spans 240 to 840.
            return (size - (end - start)) / 2f - start;
        }
        // Example: spanning -500 to 900 in a 1080-wide view, it moves right by 180 so its right
        // edge meets the view's; if it overhangs on both sides it stays put.
        return 0 < start ? -start : (end < size ? size - end : 0);
    }

    public void setScaleGesture() {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the current zoom by the pinch factor (2 times 1.1 gives 2.2) and
                // clamps to 1 to 4, not to mMinZoom and mMaxZoom.
                scale = Math.max(1f, Math.min(4f, getScale() * detector.getScaleFactor()));
                zoomToNoCenter(scale, detector.getFocusX(), detector.getFocusY());
                center(true, true);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is then taken by the detector, and the ImageView's own handling, such as
        // clicks, never sees it.
        if (null != scaleDetector) {
            scaleDetector.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
