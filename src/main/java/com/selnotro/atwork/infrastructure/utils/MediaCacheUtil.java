package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;

/**
 * Media of chat messages kept on this device (pictures, GIFs): by delivery id, else by media id.
 */
public class MediaCacheUtil {

    /** The stored bytes of the media; empty when neither key has a file. */
    public static byte[] loadMedia(Context context, String deliveryId, String mediaId) {
        byte[] bytes = ImageUtil.loadOriginal(context, deliveryId);
        if ((null == bytes || 0 == bytes.length) && null != mediaId) {
            bytes = ImageUtil.loadOriginal(context, mediaId);
        }
        return null == bytes ? new byte[0] : bytes;
    }
}
