package com.selnotro.atwork.modules.voip.component.agora;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The big video of a video meeting; a tile of the screen's size.
 */
public class MeetingVideoModeMainBigView extends MeetingVideoModeItemView {

    public MeetingVideoModeMainBigView(Context context) {
        super(context);
    }

    public MeetingVideoModeMainBigView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
