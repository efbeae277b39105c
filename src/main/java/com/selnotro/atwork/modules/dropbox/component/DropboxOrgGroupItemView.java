/*
 * Shows an organization's name as a 15sp text row with 12dp padding and a triple left inset; a
 * null organization shows empty text.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.model.orgization.Organization;

/**
 * An organization heading the list of its group chats with files.
 */
public class DropboxOrgGroupItemView extends TextView {

    public DropboxOrgGroupItemView(Context context) {
        super(context);
        // 12dp in pixels: at density 2, pad is 24 px, so the left inset is 72 px and the other
        // sides 24 px.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad * 3, pad, pad, pad);
        setTextSize(15);
    }

    public void setOrganization(Organization organization, boolean expanded) {
        setText(null == organization ? "" : organization.mName);
    }
}
