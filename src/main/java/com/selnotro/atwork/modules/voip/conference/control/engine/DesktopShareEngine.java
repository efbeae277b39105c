package com.selnotro.atwork.modules.voip.conference.control.engine;

import android.widget.ImageView;

import com.tang.gnettangsdk.CGNetTangVariant;

/**
 * Viewing a member's shared desktop; the view stays as it is, no one shares here.
 */
public class DesktopShareEngine {

    private ImageView view;

    public int bindView(ImageView view) {
        this.view = view;
        return 0;
    }

    public int stopView() {
        view = null;
        return 0;
    }

    public int getPropertyValue(String name, CGNetTangVariant value) {
        if ("shareUserID".equals(name)) {
            value.setVal(0);
            return 0;
        }
        return -1;
    }
}
