/*
 * A ListView for pop-up windows that sizes its width to its widest row. onMeasure measures every
 * adapter row first and then forces that width plus the horizontal padding, while the height spec
 * passes through unchanged.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ListViewInPopUp extends ListView {
    public ListViewInPopUp(Context context) {
        super(context);
    }

    public ListViewInPopUp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewInPopUp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 宽度取最宽item的宽度加上左右padding
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: widest row 180 px with 16 px padding on each side gives an EXACTLY spec of 212
        // px.
        int width = MeasureSpec.makeMeasureSpec(getMaxItemWidth() + getPaddingLeft() + getPaddingRight(), MeasureSpec.EXACTLY);
        super.onMeasure(width, heightMeasureSpec);
    }

    /**
     * An adapter must be set before measuring, and every row is built through getView, so cost
     * grows with the item count; with no items the result is 0.
     */
    public int getMaxItemWidth() {
        int itemWidth = 0;
        View itemView = null;
        for (int i = 0; i < getAdapter().getCount(); i++) {
            // The previous row view is passed back as the convertView so the adapter can reuse it
            // across iterations.
            itemView = getAdapter().getView(i, itemView, this);
            // Spec 0 means UNSPECIFIED, so each row reports its natural width.
            itemView.measure(0, 0);
            if (itemView.getMeasuredWidth() > itemWidth) {
                itemWidth = itemView.getMeasuredWidth();
            }
        }
        return itemWidth;
    }

}
