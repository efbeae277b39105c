/*
 * List adapter that pairs file-type names with icon resource ids by index, one SortedFileTypeItem
 * per row.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.modules.dropbox.component.SortedFileTypeItem;

import java.util.List;

public class SortedFileTypeAdapter extends BaseAdapter {

    /**
     * Parallel to typeNames; the count comes from the names, so this list needs at least as many
     * entries.
     */
    private List<Integer> typeIcons;
    private List<String> typeNames;
    private Context mContext;

    public SortedFileTypeAdapter(Context mContext, List<String> names, List<Integer> icons) {
        this.mContext = mContext;
        this.typeNames = names;
        this.typeIcons = icons;
    }

    @Override
    public int getCount() {
        return this.typeNames.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is only the name; the icon is read separately in getView.
        return this.typeNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only one row class exists, so a recycled view is reused without a type check.
        if( convertView == null) {
            convertView = new SortedFileTypeItem(this.mContext);
        }

        SortedFileTypeItem item = (SortedFileTypeItem)convertView;
        item.setTypeName(typeNames.get(position));
        item.setTypeIcon(typeIcons.get(position));
        return convertView;
    }
}
