/*
 * Styles itself in code as a small centred white-on-red badge, then shows the notice's number when
 * the data is numeric and no text otherwise, leaving only the red background.
 */
package com.selnotro.atwork.modules.common.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeData;

/**
 * The badge of a light app: the number of its notice, or a dot.
 */
public class LightNoticeItemView extends android.support.v7.widget.AppCompatTextView {

    public LightNoticeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        // Size in sp, the unit setTextSize(float) uses.
        setTextSize(10);
        setBackgroundResource(R.drawable.shape_f_red_dot);
    }

    public void setLightNoticeData(LightNoticeData data) {
        setText(data.isNum() ? data.tip.num : "");
    }
}
