/*
 * Holds one ImageView reference through a setter and a getter; it stays null until set.
 */
package com.selnotro.atwork.modules.app.adapter;

import android.widget.ImageView;

public final class ImageViewHolder {
    private ImageView imageView;

    public final void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public final ImageView getImageView() {
        return imageView;
    }
}
