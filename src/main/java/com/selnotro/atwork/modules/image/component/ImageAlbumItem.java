/*
 * Inflates the album row layout into itself. For a given MediaCollection it shows the label with
 * the stored count and decodes the first item's file as the cover.
 */
package com.selnotro.atwork.modules.image.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.MediaCollection;
import com.selnotro.atwork.infrastructure.model.file.MediaItem;

/**
 * A row of the album list: the album's first picture, its name and how many items it holds.
 */
public class ImageAlbumItem extends LinearLayout {

    private final ImageView mCoverView;

    private final TextView mLabelView;

    public ImageAlbumItem(Context context) {
        super(context);
        // With attachToRoot true the layout's views become children of this row, so findViewById
        // on this finds them.
        LayoutInflater.from(context).inflate(R.layout.item_image_album, this, true);
        mCoverView = findViewById(R.id.iv_album_cover);
        mLabelView = findViewById(R.id.tv_album_label);
    }

    public void setImageAlbum(MediaCollection album) {
        // Reads "Camera (12)" for label Camera and count 12. The count is the stored one, not the
        // size of the item list.
        mLabelView.setText(album.getLabel() + " (" + album.getCount() + ")");
        MediaItem first = album.getItems().isEmpty() ? null : album.getItems().get(0);
        // An empty album clears the cover instead of keeping an earlier album's picture when the
        // row is reused.
        mCoverView.setImageBitmap(null == first ? null : android.graphics.BitmapFactory.decodeFile(first.filePath));
    }
}
