/*
 * A row holding one name label for a Discussion, with left padding four times that of the other
 * sides.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

/**
 * A group chat under its organization; tapping it opens the chat's files.
 */
public class DropboxOrgChileItemView extends LinearLayout {

    private final TextView nameView;

    public DropboxOrgChileItemView(Context context) {
        super(context);
        // 12dp in pixels, so the left padding is 48dp, which indents the row under its
        // organization.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad * 4, pad, pad, pad);
        nameView = new TextView(context);
        nameView.setTextSize(14);
        addView(nameView);
    }

    public void setDiscussion(Discussion discussion, boolean detailed, boolean isLast) {
        // A null discussion blanks the label, so a reused row shows no old name.
        nameView.setText(null == discussion ? "" : discussion.mName);
    }
}
