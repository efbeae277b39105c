/*
 * List adapter over dropbox search results. setResults replaces both the result list and the
 * search keyword and refreshes the list. Each row is bound with its result and the current
 * keyword. clearData empties the current list in place.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.modules.dropbox.component.DropboxSearchResultItem;

import java.util.ArrayList;
import java.util.List;

public class DropboxSearchResultAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty so getCount is valid before the first setResults.
     */
    private List<Dropbox> results = new ArrayList<>();
    private String keyword; //搜索的关键字

    public DropboxSearchResultAdapter(Context context) {
        this.mContext = context;
    }

    public void setResults(List<Dropbox> results, String keyword) {
        // Held by reference, so a later clearData also empties the list the caller passed in.
        this.results = results;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    public void clearData() {
        this.results.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return getResult(position);
    }

    public Dropbox getResult(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new DropboxSearchResultItem(this.mContext);
        }

        ((DropboxSearchResultItem) convertView).setFile(results.get(position), this.keyword);

        return convertView;
    }
}
