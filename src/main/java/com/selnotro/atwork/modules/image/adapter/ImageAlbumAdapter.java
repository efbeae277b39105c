/*
 * Backs a list widget with album entries, drawing each one with an ImageAlbumItem view. The list
 * passed in is held by reference, and both it and the context must be non-null or construction
 * fails. Views are reused when the widget passes one back.
 */
package com.selnotro.atwork.modules.image.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.file.MediaCollection;
import com.selnotro.atwork.modules.image.component.ImageAlbumItem;

import java.util.List;

public class ImageAlbumAdapter extends BaseAdapter {

    private static final String TAG = "a";
    private Context mContext;
    private List<MediaCollection> albumList;

    public ImageAlbumAdapter(Context context, List<MediaCollection> albumList) {
        // The message includes TAG so the failing adapter can be told apart from others that throw
        // the same text.
        if (context == null || albumList == null) {
            throw new IllegalArgumentException("invalid argument on " + TAG);
        }
        mContext = context;
        this.albumList = albumList;
    }

    @Override
    public int getCount() {
        return albumList.size();
    }

    @Override
    public Object getItem(int position) {
        return albumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View convertView = view;
        // A view is created only when the widget has none to recycle; recycled views are assumed
        // to be ImageAlbumItem.
        if (convertView == null) {
            convertView = new ImageAlbumItem(mContext);
        }
        ((ImageAlbumItem) convertView).setImageAlbum(albumList.get(position));
        return convertView;
    }
}
