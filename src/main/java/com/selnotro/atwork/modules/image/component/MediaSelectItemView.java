/*
 * Shows one picker cell: a reduced-size decode of the media file and a check box holding its
 * chosen state.
 */
package com.selnotro.atwork.modules.image.component;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.MediaItem;

/**
 * A cell of the media picker: the picture (a small sample of it) and whether it is chosen.
 */
public class MediaSelectItemView extends FrameLayout {

    private final ImageView mImageView;

    private final CheckBox mCheckBox;

    public MediaSelectItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_media_select, this, true);
        mImageView = findViewById(R.id.iv_media);
        mCheckBox = findViewById(R.id.cb_media_select);
    }

    public void setData(MediaItem item) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of the width and height: a 4000x3000 photo becomes 1000x750, one
        // sixteenth of the pixels.
        options.inSampleSize = 4;
        // decodeFile returns null for a file it cannot read, which leaves the cell blank.
        mImageView.setImageBitmap(BitmapFactory.decodeFile(item.filePath, options));
        // Shown again on each bind, undoing an earlier setCheckBoxUnShow.
        mCheckBox.setVisibility(View.VISIBLE);
        mCheckBox.setChecked(item.isSelected);
    }

    public void setCheckBoxUnShow() {
        mCheckBox.setVisibility(View.GONE);
    }
}
