package com.selnotro.atwork.component;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * A one-line row of a list that shows a title and is tapped as a whole, e.g. "more".
 */
public class TitleItemView extends LinearLayout {

    private TextView titleView;

    public TitleItemView(Context context) {
        super(context);
        initViews();
    }

    public TitleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(getContext());
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * The look of a plain list row: 48dp high, 15dp side padding, 15sp text in the common colour.
     */
    public void setDefaultStyle() {
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (15 * density);
        setPadding(padding, 0, padding, 0);
        setMinimumHeight((int) (48 * density));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_color));
    }
}
