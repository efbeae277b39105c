/*
 * Backs a thumbnail grid for a list of Dropbox entries, reusing SortedImageItem views. setList
 * swaps the list and refreshes the grid, and getDropbox maps a clicked position back to its entry.
 */
package com.selnotro.atwork.modules.dropbox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.modules.dropbox.component.SortedImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of one day in the image filter, as a grid of thumbnails (their local copies).
 */
public class SortedTypeAdapter extends BaseAdapter {

    private final Context mContext;

    private List<Dropbox> dropboxes = new ArrayList<>();

    public SortedTypeAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<Dropbox> dropboxes) {
        // The caller's list is kept without copying, so changes the caller makes show up on the
        // next refresh.
        this.dropboxes = dropboxes;
        notifyDataSetChanged();
    }

    public Dropbox getDropbox(int position) {
        return dropboxes.get(position);
    }

    @Override
    public int getCount() {
        return dropboxes.size();
    }

    @Override
    public Object getItem(int position) {
        return dropboxes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across setList calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused only when it is already a SortedImageItem.
        SortedImageItem item = convertView instanceof SortedImageItem ? (SortedImageItem) convertView : new SortedImageItem(mContext);
        Dropbox dropbox = dropboxes.get(position);
        item.setImage(null == dropbox.mLocalPath ? dropbox.mMediaId : "file://" + dropbox.mLocalPath);
        return item;
    }
}
