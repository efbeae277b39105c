package com.selnotro.atwork.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.melletix.k9.activity.setup.DisplayUtil;

public class LineView extends View {

    public LineView(Context context) {
        super(context);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the width to whatever DisplayUtil.getScreenWidth returns for this context.
     */
    public void setScreenWidth() {
        int width = DisplayUtil.getScreenWidth(getContext());
        setLayoutWidth(width);
    }
    /**
     * Needs existing layout params. Call it only once the view has a parent or was inflated with
     * params.
     */
    public void setLayoutWidth(int width) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        setLayoutParams(lp);
    }
}
