/*
 * A TextView whose constructors all end in init, so its text is centered however the view is
 * created. setNum is the only method that shows or hides the count.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The red number of unread messages. Above 99 it shows "99+"; zero or less hides it.
 */
public class NewMessageView extends TextView {

    static final int MAX_SHOWN = 99;

    public NewMessageView(Context context) {
        super(context);
        init();
    }

    public NewMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
    }

    public void setNum(int num) {
        if (num <= 0) {
            setVisibility(GONE);
            return;
        }
        // Made visible on each positive call, because an earlier call with zero may have hidden
        // it.
        setVisibility(VISIBLE);
        // For example, 100 shows "99+", 99 shows "99" and 5 shows "5".
        setText(num > MAX_SHOWN ? MAX_SHOWN + "+" : String.valueOf(num));
    }
}
