/*
 * Stacks an icon that fills the frame and, above it, an 8dp red oval dot pinned to the top end
 * corner. The dot starts gone, and showBadge and hideBadge only switch its visibility.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * An icon with a small red dot in its top right corner that marks something unread.
 */
public class UnreadImageView extends FrameLayout {

    private ImageView iconView;

    private View badgeView;

    public UnreadImageView(Context context) {
        super(context);
        initViews();
    }

    public UnreadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        iconView = new ImageView(getContext());
        // Added first, so the dot added after it is drawn on top.
        addView(iconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 8dp in pixels. With density 3 the dot is 24px across.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFFF5483B);
        badgeView = new View(getContext());
        badgeView.setBackground(dot);
        // GONE rather than INVISIBLE, so a hidden dot takes no space in the frame.
        badgeView.setVisibility(GONE);
        addView(badgeView, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void showBadge() {
        badgeView.setVisibility(VISIBLE);
    }

    public void hideBadge() {
        badgeView.setVisibility(GONE);
    }
}
