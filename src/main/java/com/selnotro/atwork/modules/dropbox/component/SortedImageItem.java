/*
 * Shows one image in a single ImageView inflated into this LinearLayout, loaded from a URL with
 * rounded corners.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.utils.ImageLoaderHelper;

public class SortedImageItem extends LinearLayout {

    private ImageView imageView;

    public SortedImageItem(Context context) {
        super(context);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_sorted_image, this);
        imageView = (ImageView) view.findViewById(R.id.sorted_imageview);
    }

    public void setImage(String url) {
        // Loads the URL through ImageLoaderHelper with rounded display options that use the
        // loading cover resource.
        ImageLoaderHelper.displayMedia(url, imageView, ImageLoaderHelper.createRoundedOptions(R.mipmap.loading_cover_size));
    }
}
