package com.selnotro.atwork.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.melletix.k9.activity.setup.a_2;

public class LineView extends View {

    public LineView(Context context) {
        super(context);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the width to whatever a_2.ds returns for this context.
     */
    public void setScreenWidth() {
        int width = a_2.ds(getContext());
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
