/*
 * Remembers one boolean per watermark in an LruCache keyed by mSourceId followed by the type's
 * enum name; for example, source "s1" and a type named T give "s1T".
 */
package com.velbevan.cache;

import android.util.LruCache;

import com.selnotro.atwork.infrastructure.model.Watermark;

public class WatermarkCache extends BaseCache {

    private static final WatermarkCache instance = new WatermarkCache();



    public static WatermarkCache getInstance() {
        return instance;
    }

    private LruCache<String, Boolean> watermarkCache = null;



    /**
     * The constructor is public, so new WatermarkCache() makes a separate cache that getInstance
     * does not share.
     */
    public WatermarkCache() {
        watermarkCache = new LruCache<>(maxSize / 10);
    }

    public void putWatermark(Watermark watermark, boolean result) {
        watermarkCache.put(watermark.mSourceId + watermark.mType.name(), result);
    }

    /**
     * A watermark that was never stored reads as false.
     */
    public boolean getWatermarkFlag(Watermark watermark) {
        Boolean result = findWatermark(watermark);
        return result == null ? false : result.booleanValue();
    }

    public Boolean findWatermark(Watermark watermark) {
        return watermarkCache.get(watermark.mSourceId + watermark.mType.name());
    }
}
