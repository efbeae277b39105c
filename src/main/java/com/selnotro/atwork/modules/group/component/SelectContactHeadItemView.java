/*
 * Builds a vertical tile with a square avatar above a one-line name for a picked contact. bind
 * fills both from a ShowListItem. A tap anywhere on the tile hands that item to the removal
 * listener, which decides what to drop.
 */
package com.selnotro.atwork.modules.group.component;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.utils.AvatarUtil;

/** One picked contact in the bar above a contact picker: avatar and name; a tap removes it. */
public class SelectContactHeadItemView extends LinearLayout {

    public interface OnHeadItemRemovedListener {
        void removeItem(ShowListItem showListItem);
    }

    private final ImageView avatarView;
    private final TextView nameView;

    public SelectContactHeadItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Converts 40 dp to pixels for the avatar's width and height. At density 2.0 this gives 80
        // px, and the int cast drops any fraction.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        avatarView = new ImageView(context);
        nameView = new TextView(context);
        nameView.setSingleLine(true);
        nameView.setTextColor(0xFF333333);
        addView(avatarView, new LayoutParams(size, size));
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void bind(ShowListItem item, OnHeadItemRemovedListener listener) {
        nameView.setText(item.getTitle());
        AvatarUtil.loadAvatarWithDomain(avatarView, item.getId(), item.getDomainId(), true, true);
        // Each bind replaces the tile's click listener, so a reused tile reports only its latest
        // item. With a null listener a tap does nothing.
        setOnClickListener(v -> {
            if (null != listener) listener.removeItem(item);
        });
    }
}
