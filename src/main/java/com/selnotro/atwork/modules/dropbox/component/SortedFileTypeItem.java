/*
 * Stacks a file type's icon above its name in a vertical, centered layout. Callers set the icon by
 * drawable resource id and the name by string, and both stay empty until they are set.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A file type in the filter popup: its icon over its name.
 */
public class SortedFileTypeItem extends LinearLayout {

    private final ImageView iconView;
    private final TextView nameView;

    public SortedFileTypeItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The icon is a fixed 36dp square, whatever the image's own size: at density 2 it is 72 by
        // 72 px.
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(size, size));
        nameView = new TextView(context);
        nameView.setTextSize(12);
        addView(nameView);
    }

    public void setTypeName(String name) {
        nameView.setText(name);
    }

    public void setTypeIcon(int resId) {
        iconView.setImageResource(resId);
    }
}
