/*
 * Keeps the ImageView given for a shared desktop and reports the sharer's id from the owning
 * session.
 */
package com.selnotro.atwork.modules.voip.conference.control.engine;

import android.widget.ImageView;

import com.tang.gnettangsdk.CGNetTangVariant;

/**
 * Viewing a member's shared desktop; no picture comes, the view stays as it is.
 */
public class DesktopShareEngine {

    private final TangSdkSession owner;

    private ImageView view;

    DesktopShareEngine(TangSdkSession owner) {
        this.owner = owner;
    }

    public int bindView(ImageView view) {
        this.view = view;
        return 0;
    }

    public int stopView() {
        view = null;
        return 0;
    }

    /**
     * Only "shareUserID" is answered: the value is set to the session's desktop sharer, or 0 with
     * no session, and 0 is returned; any other name leaves the value alone and returns -1.
     */
    public int getPropertyValue(String name, CGNetTangVariant value) {
        if ("shareUserID".equals(name)) {
            value.setVal(null == owner.getSession() ? 0 : owner.getSession().getDesktopSharer());
            return 0;
        }
        return -1;
    }
}
