package com.selnotro.atwork.infrastructure.utils;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers.
 */
public class ViewUtils {

    /**
     * VISIBLE when visible, else GONE. A null view is skipped.
     */
    public static void setVisible(View view, boolean visible) {
        if (null == view) {
            return;
        }
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The view's elevation in pixels, on every API level the support library serves.
     */
    public static void setElevation(View view, float elevation) {
        if (null == view) {
            return;
        }
        ViewCompat.setElevation(view, elevation);
    }

    /**
     * The view's start margin in pixels; a view without margin params is left alone.
     */
    public static void setStartMargin(View view, int margin) {
        if (null == view || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMarginStart(margin);
        view.setLayoutParams(params);
    }

    /**
     * The view's width and height in pixels.
     */
    public static void setSize(View view, int width, int height) {
        if (null == view || null == view.getLayoutParams()) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * The view's width in pixels.
     */
    public static void setWidth(View view, int width) {
        if (null == view || null == view.getLayoutParams()) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }

    /**
     * The view's height in pixels.
     */
    public static void setHeight(View view, int height) {
        if (null == view || null == view.getLayoutParams()) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Caps the view's height at maxHeight: set to maxHeight when its unbounded height is larger.
     */
    public static void setMaxHeight(View view, int maxHeight) {
        if (null != view && getViewHeight(view) > maxHeight) {
            setHeight(view, maxHeight);
        }
    }

    /**
     * The view's height as it would measure without bounds, for a view not laid out yet.
     */
    public static int getViewHeight(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * The height of one line of the text view's font, in pixels.
     */
    public static int getTextHeight(android.widget.TextView textView) {
        android.graphics.Paint.FontMetrics metrics = textView.getPaint().getFontMetrics();
        return (int) Math.ceil(metrics.descent - metrics.ascent);
    }
}
