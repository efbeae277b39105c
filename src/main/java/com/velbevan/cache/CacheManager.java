package com.velbevan.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.utils.ImageUtil;

/**
 * Decoded chat pictures in memory, by key ("<deliveryId>-original", "<deliveryId>-thumbnail").
 */
public class CacheManager {

    private static final CacheManager sInstance = new CacheManager();

    private final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static CacheManager getInstance() {
        return sInstance;
    }

    public Bitmap getBitmap(String key) {
        return null == key ? null : bitmaps.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (null != key && null != bitmap) {
            bitmaps.put(key, bitmap);
        }
    }

    /** The picture of an image message: its thumbnail, from memory, the files or the message. */
    public Bitmap getBitmap(Context context, ImageChatMessage message) {
        return getImageBitmap(context, message.deliveryId, message.mediaId, true, message.thumbnails);
    }

    /**
     * The picture of a message: from memory, else its stored original (thumbnail when thumbnail
     * is true), else decoded from the thumbnail bytes the message carries; null when none is there.
     */
    public Bitmap getImageBitmap(Context context, String deliveryId, String mediaId, boolean thumbnail, byte[] thumbnailBytes) {
        String key = deliveryId + (thumbnail ? "-thumbnail" : "-original");
        Bitmap bitmap = getBitmap(key);
        if (null != bitmap) {
            return bitmap;
        }
        byte[] bytes = thumbnail ? ImageUtil.loadThumbnail(context, deliveryId) : ImageUtil.loadOriginal(context, deliveryId);
        if (null == bytes || 0 == bytes.length) {
            bytes = thumbnailBytes;
            key = thumbnail ? key : null;
        }
        if (null == bytes || 0 == bytes.length) {
            return null;
        }
        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        putBitmap(key, bitmap);
        return bitmap;
    }
}
