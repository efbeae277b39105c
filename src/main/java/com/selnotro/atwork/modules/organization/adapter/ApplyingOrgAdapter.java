/*
 * Adapts a list of SortableContent records to rows, each an ApplyingItemView bound to its record
 * and then themed. The adapter keeps the caller's list object, so changes to that list show after
 * notifyDataSetChanged.
 */
package com.selnotro.atwork.modules.organization.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.manager.model.SortableContent;
import com.selnotro.atwork.modules.organization.component.ApplyingItemView;
import com.selnotro.theme.manager.ThemeManager;

import java.util.List;

public class ApplyingOrgAdapter extends BaseAdapter {
    public Context mContext;
    public List<SortableContent> items;

    @Override
    public Object getItem(int i) {
        return getApplyingItem(i);
    }

    public ApplyingOrgAdapter(Context context, List<SortableContent> items) {
        this.mContext = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Reads the shared list directly, so a position outside 0 to getCount minus one throws.
     */
    public SortableContent getApplyingItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SortableContent applyingItem = getApplyingItem(position);

        // Only this adapter creates the rows it gets back, so a recycled view is an
        // ApplyingItemView and is rebound instead of rebuilt.
        if (convertView == null) {
            convertView = new ApplyingItemView(mContext);
        }

        ((ApplyingItemView)convertView).bindData(applyingItem);

        // The theme is applied on every call, so recycled rows get it too.
        ThemeManager.getInstance().applyTheme((ViewGroup) convertView);

        return convertView;

    }
}
