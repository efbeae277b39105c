/*
 * Replaces a view's background with a drawable that fills with bgColor and tiles the login user's
 * name across it, rotated -30 degrees about the centre. Nothing changes when the view or the name
 * is null.
 */
package com.selnotro.watermark.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

/**
 * Covers a view with the login user's name, tilted and repeated, in textColor over bgColor.
 */
public class WatermarkHelper {

    public static void addWatermark(Context context, View view, int bgColor, int textColor) {
        String text = LoginUserInfo.getInstance().getLoginUserUserName(context);
        if (null == view || null == text) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        view.setBackground(new Drawable() {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void draw(Canvas canvas) {
                canvas.drawColor(bgColor);
                paint.setColor(textColor);
                paint.setTextSize(14 * density);
                // Columns are the text's width plus 40dp apart, so at density 2 a 100px-wide name
                // gives a 180px step, and rows are 80dp apart.
                float step = paint.measureText(text) + 40 * density;
                int width = getBounds().width();
                int height = getBounds().height();
                canvas.save();
                // The loops start a full width and height before the bounds and run to twice them,
                // so the rotated grid still covers the corners.
                canvas.rotate(-30, width / 2f, height / 2f);
                for (float y = -height; y < height * 2; y += 80 * density) {
                    for (float x = -width; x < width * 2; x += step) {
                        canvas.drawText(text, x, y, paint);
                    }
                }
                canvas.restore();
            }

            // Alpha and colour filters are ignored, and the opacity is reported as translucent.
            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        });
    }
}
