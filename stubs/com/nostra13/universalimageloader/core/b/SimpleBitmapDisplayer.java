/*
 * Stand-in for Universal Image Loader (com.nostra13.universalimageloader), which the app calls
 * under its obfuscated names. Only the members the app calls; types the app never names have
 * plain names.
 */
package com.nostra13.universalimageloader.core.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.c;

/**
 * Shows the bitmap as it is.
 */
public class SimpleBitmapDisplayer implements BitmapDisplayer {

    @Override
    public void display(Bitmap bitmap, c imageAware) {
        imageAware.setImageBitmap(bitmap);
    }
}
