/*
 * Inflates the search bar layout into this LinearLayout and keeps references to its parts: the
 * edit text, a clear button that empties it, an underline and a head container. Both constructors
 * call initView, so every setter and getter afterwards can rely on those fields being set and on
 * the theme text colors already being applied. Callers set the hint, underline visibility,
 * background color and focus here. They reach the edit text and clear button through the getters
 * to attach their own listeners.
 */
package com.selnotro.atwork.modules.search.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selnotro.atwork.R;
import com.selnotro.theme.manager.ThemeColors;

public class SearchHeadView extends LinearLayout {

    /**
     * Last resource id passed to setHint; stays -1 until the first call.
     */
    private int hintResId = -1;


    private EditText searchEditText;

    private RelativeLayout clearSearchView;

    private View underlineView;

    private LinearLayout headLayout;

    public SearchHeadView(Context context) {
        super(context);
        initView();
    }

    public SearchHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) this
                .getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = layoutInflater.inflate(R.layout.component_search, this);
        searchEditText = (EditText) rootView.findViewById(R.id.search_edit_text);
        clearSearchView = (RelativeLayout) rootView.findViewById(R.id.rl_clear_search);
        underlineView = (View) rootView.findViewById(R.id.search_under_line);
        headLayout = (LinearLayout) rootView.findViewById(R.id.head_layout);

        // Tapping the clear area only sets the text to an empty string; the hint and focus are
        // left as they are.
        clearSearchView.setOnClickListener(v -> searchEditText.setText(""));

        applyHeadColors();
    }


    /**
     * The hint uses the theme's secondary text color and typed text uses the primary one, read
     * once at construction.
     */
    private void applyHeadColors() {
        searchEditText.setHintTextColor(ThemeColors.getSecondaryTextColor());
        searchEditText.setTextColor(ThemeColors.getPrimaryTextColor());
    }

    public void setHint(int hint) {
        hintResId = hint;
        searchEditText.setHint(hint);
    }

    /**
     * 设置搜索栏的下划线的可见性
     */
    public void setSearchUnderlineVisible(int visible) {
        // Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
        underlineView.setVisibility(visible);
    }

    /**
     * 设置搜索栏颜色
     */
    public void setBackground(int color) {
        // Overloads View.setBackground(Drawable) with a color value, not a resource id, and colors
        // only the head container rather than this view.
        headLayout.setBackgroundColor(color);
    }

    public EditText getEditTextSearch() {
        return searchEditText;
    }

    public RelativeLayout getImageViewClearSearch() {
        return clearSearchView;
    }

    /**
     * 取消 head 在触摸模式下的可聚焦状态
     */
    public void disableHeadFocus() {
        headLayout.setFocusableInTouchMode(false);
    }

}
