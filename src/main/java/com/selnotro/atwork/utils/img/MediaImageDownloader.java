package com.selnotro.atwork.utils.img;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * The image downloader of the app's image loader. Media images can be large and the media
 * server slow, so it waits longer than the default before giving up.
 */
public class MediaImageDownloader extends BaseImageDownloader {

    private static final int CONNECT_TIMEOUT = 10 * 1000;

    private static final int READ_TIMEOUT = 60 * 1000;

    public MediaImageDownloader(Context context) {
        super(context, CONNECT_TIMEOUT, READ_TIMEOUT);
    }
}
