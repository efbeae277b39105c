/*
 * Builds one horizontal row in code: a name text that takes all the width left over, and a square
 * select image at the right end. Both are centred vertically on a white background, and the
 * setters write straight to the two child views.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of a chooser dialog: a name with a select mark on the right.
 */
public class OrgSwitchDialogItemView extends LinearLayout {

    private final TextView nameView;
    private final ImageView selectView;

    public OrgSwitchDialogItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 14dp in pixels. With density 2 this is 28px of padding on every side, and the select
        // image gets twice that, 56px square.
        int pad = (int) (14 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        nameView = new TextView(context);
        nameView.setTextSize(15);
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        selectView = new ImageView(context);
        addView(selectView, new LayoutParams(pad * 2, pad * 2));
        setBackgroundColor(0xFFFFFFFF);
    }

    public void setOrgName(String name) {
        nameView.setText(name);
    }

    public void setSelectImg(int resId) {
        selectView.setImageResource(resId);
    }

    public void setTextColor(int color) {
        nameView.setTextColor(color);
    }

    public void setSelectVisible(int visibility) {
        selectView.setVisibility(visibility);
    }

    /** The last row keeps no space below. */
    public void setAsLastItem() {
        // Keeps the current left, top and right padding and drops only the bottom one, so it still
        // works after the constructor has set all four.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 0);
    }
}
