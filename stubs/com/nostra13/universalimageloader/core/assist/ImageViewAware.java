/*
 * Stand-in for Universal Image Loader (com.nostra13.universalimageloader), which the app calls
 * under its obfuscated names. Only the members the app calls; types the app never names have
 * plain names.
 */
package com.nostra13.universalimageloader.core.assist;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * An ImageView as image target, held weakly so a pending load does not keep it alive.
 */
public class ImageViewAware implements c {

    private final WeakReference<ImageView> viewRef;

    public ImageViewAware(ImageView imageView) {
        viewRef = new WeakReference<>(imageView);
    }

    @Override
    public int getWidth() {
        ImageView view = viewRef.get();
        if (null == view) {
            return 0;
        }
        int width = view.getWidth();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (width <= 0 && null != params && params.width > 0) {
            width = params.width;
        }
        return Math.max(width, 0);
    }

    @Override
    public int getHeight() {
        ImageView view = viewRef.get();
        if (null == view) {
            return 0;
        }
        int height = view.getHeight();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (height <= 0 && null != params && params.height > 0) {
            height = params.height;
        }
        return Math.max(height, 0);
    }

    @Override
    public View getWrappedView() {
        return viewRef.get();
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        ImageView view = viewRef.get();
        if (null == view) {
            return false;
        }
        view.setImageDrawable(drawable);
        return true;
    }

    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        ImageView view = viewRef.get();
        if (null == view) {
            return false;
        }
        view.setImageBitmap(bitmap);
        return true;
    }
}
