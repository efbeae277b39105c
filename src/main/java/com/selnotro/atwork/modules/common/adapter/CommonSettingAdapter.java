/*
 * Backs a list with one row per label: getView reuses a recycled row or inflates
 * item_common_setting, sets the label, and shows an icon only where the icon array has a resource
 * at that position.
 */
package com.selnotro.atwork.modules.common.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;

/**
 * Rows of a settings list: each row's label, with the icon at the same index when icons are given.
 * The item of a row is its label.
 */
public class CommonSettingAdapter extends BaseAdapter {

    private final Context mContext;

    private final String[] mItems;

    /**
     * May be null, in which case no row shows an icon.
     */
    private final TypedArray mIcons;

    public CommonSettingAdapter(Context context, String[] items, TypedArray icons) {
        mContext = context;
        mItems = items;
        mIcons = icons;
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public Object getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null != convertView ? convertView : LayoutInflater.from(mContext).inflate(R.layout.item_common_setting, parent, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(mItems[position]);
        ImageView iconView = view.findViewById(R.id.iv_icon);
        // getResourceId returns the default 0 where the array has no resource at this index, and 0
        // stands for no icon.
        int icon = null == mIcons ? 0 : mIcons.getResourceId(position, 0);
        // Visibility is set on every bind because a recycled row may still show the icon of the
        // label it held before.
        iconView.setVisibility(0 == icon ? View.GONE : View.VISIBLE);
        if (0 != icon) {
            iconView.setImageResource(icon);
        }
        return view;
    }
}
