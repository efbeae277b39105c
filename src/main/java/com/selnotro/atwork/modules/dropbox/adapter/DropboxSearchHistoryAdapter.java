/*
 * List adapter that shows search history keywords, one DropboxSearchHistoryItem per string.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.modules.dropbox.component.DropboxSearchHistoryItem;

import java.util.List;

public class DropboxSearchHistoryAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference; notifyDataSetChanged is never called here, so the caller must call it
     * after changing the list.
     */
    private List<String> historyKeywords;

    public DropboxSearchHistoryAdapter(Context context, List<String> historys) {
        this.historyKeywords = historys;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return historyKeywords.size();
    }

    @Override
    public Object getItem(int position) {
        return getHistoryKeyword(position);
    }

    public String getHistoryKeyword(int position) {
        return historyKeywords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only one row class exists, so any recycled view can be reused directly.
        if (convertView == null) {
            convertView = new DropboxSearchHistoryItem(this.mContext);
        }

        DropboxSearchHistoryItem item = (DropboxSearchHistoryItem) convertView;
        item.setData(historyKeywords.get(position));

        return convertView;
    }
}
