/*
 * Builds its row in code: a horizontal, vertically centred LinearLayout holding an ImageView at
 * its own size and a TextView that takes the rest of the width. The setters fill the two children,
 * and setWalletItemAreaMargin changes only the vertical padding.
 */
package com.selnotro.atwork.modules.common.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list row built in code: an icon and a name.
 */
public class CommonItemView extends LinearLayout {

    private final ImageView imageView;
    private final TextView nameView;

    public CommonItemView(Context context) {
        this(context, null);
    }

    public CommonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The view sets its own full-width, wrap-height params; a parent that adds it with params
        // of its own replaces these.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        nameView = new TextView(context);
        // Width 0 with weight 1 makes the name take whatever width the icon leaves, so a long name
        // cannot push the icon out of the row.
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Top and bottom padding of the row, in pixels.
     */
    public void setWalletItemAreaMargin(int top, int bottom) {
        // Left and right padding are read back and kept, so only top and bottom change.
        setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
    }

    public void setCommonImage(int resId) {
        imageView.setImageResource(resId);
    }

    public void setCommonName(String name) {
        nameView.setText(name);
    }

    public TextView getNameView() {
        return nameView;
    }
}
