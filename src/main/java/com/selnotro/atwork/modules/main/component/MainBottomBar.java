package com.selnotro.atwork.modules.main.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The main screen's row of tabs. Lists scrolling up hide it by sliding it below the screen's
 * edge, scrolling down brings it back.
 */
public class MainBottomBar extends LinearLayout {

    private boolean hidden = false;

    public MainBottomBar(Context context) {
        super(context);
    }

    public MainBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hide() {
        if (hidden) {
            return;
        }
        hidden = true;
        animate().translationY(getHeight()).setDuration(200).start();
    }

    public void show() {
        if (!hidden) {
            return;
        }
        hidden = false;
        animate().translationY(0).setDuration(200).start();
    }

    public boolean isHidden() {
        return hidden;
    }
}
