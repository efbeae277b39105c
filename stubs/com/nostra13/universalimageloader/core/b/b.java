/*
 * Stand-in for Universal Image Loader (com.nostra13.universalimageloader), which the app calls
 * under its obfuscated names. Only the members the app calls; types the app never names have
 * plain names.
 */
package com.nostra13.universalimageloader.core.b;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.c;

/**
 * Shows the bitmap with rounded corners ("RoundedBitmapDisplayer"). A radius of at least half
 * the shorter side makes a circle of a square image.
 */
public class b implements BitmapDisplayer {

    private final int cornerRadius;

    public b(int cornerRadiusPixels) {
        this.cornerRadius = cornerRadiusPixels;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    @Override
    public void display(Bitmap bitmap, c imageAware) {
        View view = imageAware.getWrappedView();
        Resources resources = null != view ? view.getResources() : null;
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
        drawable.setAntiAlias(true);
        float maxRadius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f;
        drawable.setCornerRadius(Math.min(cornerRadius, maxRadius));
        imageAware.setImageDrawable(drawable);
    }
}
