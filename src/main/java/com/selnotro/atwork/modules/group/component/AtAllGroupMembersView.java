/*
 * Builds its row in code, with content centered vertically and at least the platform's app icon
 * size high. It holds one TextView whose left padding is densityDpi / 10 pixels, for example 48 px
 * on a 480 dpi screen.
 */
package com.selnotro.atwork.modules.group.component;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * The "@all members" row at the top of the group's member picker.
 */
public class AtAllGroupMembersView extends LinearLayout {

    public AtAllGroupMembersView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(android.R.dimen.app_icon_size));
        TextView title = new TextView(context);
        title.setText(R.string.at_all_group_members);
        title.setTextColor(getResources().getColor(R.color.common_text_color));
        title.setPadding(getResources().getDisplayMetrics().densityDpi / 10, 0, 0, 0);
        addView(title);
    }
}
