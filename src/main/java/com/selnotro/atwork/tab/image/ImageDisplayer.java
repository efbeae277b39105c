package com.selnotro.atwork.tab.image;

import android.widget.ImageView;

import com.selnotro.atwork.utils.ImageLoaderHelper;

/**
 * Shows an image from a URL in an ImageView through the app's shared image loader.
 */
public class ImageDisplayer {

    /** The image is shown as is. */
    public static final int TYPE_NORMAL = 0;

    /** The image is shown cut to a circle, as avatars are. */
    public static final int TYPE_ROUND = 1;

    private static final ImageDisplayer sInstance = new ImageDisplayer();

    public static ImageDisplayer getInstance() {
        return sInstance;
    }

    public void displayImage(ImageView imageView, String url, int type) {
        if (TYPE_ROUND == type) {
            ImageLoaderHelper.displayImage(url, imageView, ImageLoaderHelper.createRoundPhotoOptions());
        } else {
            ImageLoaderHelper.displayImage(url, imageView, ImageLoaderHelper.createCacheOptions());
        }
    }
}
