/*
 * Holds a vertical white list of rows in a wrap-content, focusable popup that a touch outside
 * closes. Each addPopItem inflates one row, fills its icon and title and appends it, and pop shows
 * the list below the anchor. The click listener is read at tap time, so it may be set before or
 * after rows are added.
 */
package com.selnotro.atwork.component.popview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * A small menu popping up under a view: rows of icon and title, each with a tag; a tap reports the
 * row's title and tag.
 */
public class PopUpView extends PopupWindow {

    public interface OnPopItemClickListener {
        void onPopItemClick(String title, int tag);
    }

    private final Context mContext;

    private final LinearLayout mItems;

    private OnPopItemClickListener mListener;

    public PopUpView(Context context) {
        super(context);
        mContext = context;
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.VERTICAL);
        mItems.setBackgroundColor(0xFFFFFFFF);
        setContentView(mItems);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable together with outside-touchable lets a touch outside the popup dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void addPopItem(int iconRes, int titleRes, int tag) {
        View row = LayoutInflater.from(mContext).inflate(R.layout.item_pop_up_view, mItems, false);
        // Resolved once here and captured, so the listener gets the same string the row shows.
        String title = mContext.getString(titleRes);
        ((ImageView) row.findViewById(R.id.iv_icon)).setImageResource(iconRes);
        ((TextView) row.findViewById(R.id.tv_title)).setText(title);
        row.setOnClickListener(v -> {
            if (null != mListener) {
                mListener.onPopItemClick(title, tag);
            }
        });
        mItems.addView(row);
    }

    public void setPopItemOnClickListener(OnPopItemClickListener listener) {
        mListener = listener;
    }

    public void pop(View anchor) {
        showAsDropDown(anchor);
    }
}
