/*
 * Stand-in for Universal Image Loader (com.nostra13.universalimageloader), which the app calls
 * under its obfuscated names. Only the members the app calls; types the app never names have
 * plain names.
 */
package com.nostra13.universalimageloader.core.d;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Listener of one image load ("ImageLoadingListener"). The view is null for loads without one.
 */
public interface a_2 {

    /** The load failed. */
    void a(String imageUri, View view, FailReason failReason);

    /** The image is loaded (and shown, when there is a view). */
    void a(String imageUri, View view, Bitmap loadedImage);

    /** The load has started. */
    void d(String imageUri, View view);

    /** The load was dropped because the view has been given another image. */
    void c(String imageUri, View view);
}
