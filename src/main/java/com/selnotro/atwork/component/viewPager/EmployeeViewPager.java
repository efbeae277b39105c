package com.selnotro.atwork.component.viewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of a profile's employee records; each page is tagged TAG + its position.
 */
public class EmployeeViewPager extends ViewPager {

    public static final String TAG = "EmployeeViewPager";

    public EmployeeViewPager(Context context) {
        super(context);
    }

    public EmployeeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fits the pager's height to the page shown. */
    public void resetHeight(android.view.View page) {
        if (null == page) {
            return;
        }
        page.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        android.view.ViewGroup.LayoutParams params = getLayoutParams();
        params.height = page.getMeasuredHeight();
        setLayoutParams(params);
    }
}
