/*
 * Stand-in for Universal Image Loader (com.nostra13.universalimageloader), which the app calls
 * under its obfuscated names. Only the members the app calls; types the app never names have
 * plain names.
 */
package com.nostra13.universalimageloader.core.assist;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The target an image is shown in ("ImageAware").
 */
public interface c {

    /** Width to decode for, 0 when unknown. */
    int getWidth();

    /** Height to decode for, 0 when unknown. */
    int getHeight();

    /** The view, or null when it is gone (or there never was one). */
    View getWrappedView();

    boolean setImageDrawable(Drawable drawable);

    boolean setImageBitmap(Bitmap bitmap);
}
