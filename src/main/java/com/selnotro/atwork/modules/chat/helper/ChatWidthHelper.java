package com.selnotro.atwork.modules.chat.helper;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;

/**
 * 气泡布局最小宽度为 230dp, 宽度小于该值时取最小宽度
 */
public final class ChatWidthHelper {

    public static final int atLeastMinWidth(int width){
        // 230dp is converted to pixels using the current density, so the width passed in must also
        // be in pixels.
        int atLeastMinWidth = DensityUtil.dip2px(AtworkApplication.baseContext, 230);

        if(atLeastMinWidth > width){
            return atLeastMinWidth;
        }

        return width;
    }

    /** Height of the emoji/more panels: the saved keyboard height, or 250dp before one is known. */
    public static int getPanelHeight(int keyboardHeight) {
        return keyboardHeight > 0 ? keyboardHeight : DensityUtil.dip2px(AtworkApplication.baseContext, 250);
    }
}
