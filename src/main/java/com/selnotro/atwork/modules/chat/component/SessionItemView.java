package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of the session list: one chat, notice or app session.
 */
public class SessionItemView extends LinearLayout {

    public SessionItemView(Context context) {
        super(context);
    }

    public SessionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
