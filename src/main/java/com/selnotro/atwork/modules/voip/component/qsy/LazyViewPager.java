package com.selnotro.atwork.modules.voip.component.qsy;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * The pager of a group video call, one page per member's video.
 */
public class LazyViewPager extends ViewPager {

    public LazyViewPager(Context context) {
        super(context);
    }
}
