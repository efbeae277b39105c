/*
 * Draws a repeated, tilted text watermark as a view's background through WatermarkDrawable, and
 * bindWatermark and applyOrgWatermark pass the login user's name; whether it applies comes from
 * the domain settings. It also adds profile rows: an organization name from the organization
 * cache, falling back to the code, and a long-press toast on a view.
 */
package com.selnotro.atwork.utils.watermark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.utils.ToastUtil;

/**
 * Watermarks with the login user's name over shown files and images, and the organization rows of
 * a profile.
 */
public class PersonInfoBinder {

    /** Whether chats and files are watermarked. */
    public static boolean isWatermarkEnabled(String userId, SessionType sessionType) {
        return DomainSettingsManager.getInstance().isWatermarkEnabled();
    }

    /** Covers the view with the login user's name, tilted and repeated. */
    public static void bindWatermark(Context context, View view, String sourceId) {
        addWatermark(context, view, LoginUserInfo.getInstance().getLoginUserUserName(context));
    }

    public static void applyOrgWatermark(Context context, View view, String orgId, int textSize, int color, int paddingTop, int paddingLeft, float alpha) {
        bindWatermark(context, view, orgId);
    }

    public static void addWatermark(Context context, View view, String text) {
        if (null == view || null == text) {
            return;
        }
        // Replaces any background the view had; the text size is 14 dp, so density 3 gives 42 px.
        view.setBackground(new WatermarkDrawable(text, context.getResources().getDisplayMetrics().density));
    }

    /** A row with the organization's name under the profile's info rows. */
    public static void bindOrgInfo(Context context, LinearLayout container, String orgCode) {
        Organization organization = com.velbevan.cache.OrganizationCache.getInstance().getOrganization(orgCode);
        TextView orgView = new TextView(context);
        // 16 dp at the sides and half that above and below: density 2 gives 32 px and 16 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        orgView.setPadding(padding, padding / 2, padding, padding / 2);
        orgView.setText(null == organization ? orgCode : organization.mName);
        container.addView(orgView);
    }

    /** A long press on the tree tells that employee details are limited in the organization. */
    public static void bindLongClick(Context context, View view, String orgCode) {
        // Returning true marks the long press as handled, so no click follows it.
        view.setOnLongClickListener(v -> {
            ToastUtil.showToastById(com.selnotro.atwork.R.string.org_info_limited);
            return true;
        });
    }

    private static class WatermarkDrawable extends Drawable {

        private final String text;

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        WatermarkDrawable(String text, float density) {
            this.text = text;
            // Black at alpha 0x22 (34 of 255), so the watermark stays faint.
            paint.setColor(0x22000000);
            paint.setTextSize(14 * density);
        }

        @Override
        public void draw(Canvas canvas) {
            int width = getBounds().width();
            int height = getBounds().height();
            // The horizontal spacing is the text width plus three text sizes: 100 px of text at a
            // 42 px size repeats every 226 px.
            float step = paint.measureText(text) + paint.getTextSize() * 3;
            canvas.save();
            // The text is drawn turned 30° about the centre, so both loops run one size past each
            // side to cover every corner. Rows are five text sizes apart, which is 210 px at 42
            // px.
            canvas.rotate(-30, width / 2f, height / 2f);
            for (float y = -height; y < height * 2; y += paint.getTextSize() * 5) {
                for (float x = -width; x < width * 2; x += step) {
                    canvas.drawText(text, x, y, paint);
                }
            }
            // Gives back the unrotated canvas to whatever draws next.
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            // Replaces the paint's alpha, including the 0x22 set in the constructor.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
