package com.selnotro.atwork.utils;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;

/**
 * The underline of an input field: thicker and in the accent colour while its input has focus,
 * thin and grey otherwise.
 */
public class LineUtils {

    public static void updateInputLine(View line, boolean focused) {
        if (null == line) {
            return;
        }
        line.setBackgroundColor(ContextCompat.getColor(line.getContext(),
                focused ? R.color.input_line_focused : R.color.input_line_normal));
        ViewGroup.LayoutParams params = line.getLayoutParams();
        if (null != params) {
            params.height = DensityUtil.dip2px(line.getContext(), focused ? 2 : 1);
            line.setLayoutParams(params);
        }
    }
}
