/*
 * An ImageView subclass whose three constructors only forward to ImageView; it declares
 * zoom-related fields with defaults, such as a minimum scale of 3.0 and double-tap zoom on, plus a
 * callback interface.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageControl extends ImageView {
    Matrix matrix = null;
    private int mode = 0;
    float minScale = 3.0f;
    Boolean zoomEnabled = false;
    long lastClickTime=0;
    /**
     * Declares no methods, so implementing it imposes nothing.
     */
    public interface ImageControlCallback {

    }
    ImageControlCallback listener = null;
    Bitmap bitmap = null;

    Boolean fitToScreen = true;
    Boolean doubleTapZoom = true;

    public ImageControl(Context context) {
        super(context);

    }


    public ImageControl(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ImageControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }
}
