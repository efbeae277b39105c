/*
 * Backs a media picker grid. Each MediaItem gets an isSelected flag by matching its filePath
 * against the selected list, and each item is drawn with a MediaSelectItemView. Selection is
 * recomputed on construction and whenever setData replaces both lists, so the flags always reflect
 * the latest selected list. setCheckBoxHidden lets views bound after the call hide their check
 * box.
 */
package com.selnotro.atwork.modules.image.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.file.MediaItem;
import com.selnotro.atwork.modules.image.component.MediaSelectItemView;

import java.util.ArrayList;
import java.util.List;

public class MediaSelectAdapter extends BaseAdapter {
    private static final String TAG = "b";

    private List<MediaItem> mediaItems;
    private List<MediaItem> selectedItems;
    private boolean checkBoxHidden;
    private Context mContext;
    /**
     * Every view created in getView is added here; recycled views are not added again.
     */
    private List<MediaSelectItemView> itemViews = new ArrayList<>();


    public MediaSelectAdapter(Context context, List<MediaItem> list, List<MediaItem> selList) {
        if (context == null || list == null || selList == null) {
            throw new IllegalArgumentException("invalid argument on " + TAG);
        }
        mContext = context;
        mediaItems = list;
        selectedItems = selList;
        markSelectedItems();
    }

    public void setData(List<MediaItem> list, List<MediaItem> selList) {
        mediaItems = list;
        selectedItems = selList;
        markSelectedItems();
        // Flags are recomputed before the refresh, so redrawn views show the new selection.
        notifyDataSetChanged();
    }

    /**
     * Clears each non-null item's flag, then sets it again if any selected item has an equal
     * filePath. With items A, B, C and selected B and D, only B ends up flagged, and D is ignored
     * because it is not in the list.
     */
    private void markSelectedItems() {
        for (MediaItem mediaItem : mediaItems) {
            if (mediaItem == null) {
                continue;
            }
            // Resetting first drops flags left over from an earlier selection list.
            mediaItem.isSelected = false;
            for (MediaItem selectedItem : selectedItems) {
                if (selectedItem != null && selectedItem.filePath.equals(mediaItem.filePath)) {
                    mediaItem.isSelected = true;
                    break;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mediaItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mediaItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        if (view == null) {
            view = new MediaSelectItemView(mContext);
            itemViews.add((MediaSelectItemView) view);
        }
        ((MediaSelectItemView) view).setData(mediaItems.get(position));
        // Only hiding is applied here. The setter does not call notifyDataSetChanged, so it
        // affects views bound after the call.
        if (checkBoxHidden) {
            ((MediaSelectItemView) view).setCheckBoxUnShow();
        }
        return view;
    }

    public void setCheckBoxHidden(boolean hidden) {
        checkBoxHidden = hidden;
    }
}
