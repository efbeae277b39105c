/*
 * Stand-in for Universal Image Loader (com.nostra13.universalimageloader), which the app calls
 * under its obfuscated names. Only the members the app calls; types the app never names have
 * plain names.
 */
package com.nostra13.universalimageloader.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.b.BitmapDisplayer;
import com.nostra13.universalimageloader.core.b.SimpleBitmapDisplayer;

/**
 * How one image is loaded and shown: the images for loading, empty URI and failure, the caches
 * used, decoding and the displayer. Built with {@link Builder}.
 */
public final class DisplayImageOptions {

    private final int imageResOnLoading;
    private final int imageResForEmptyUri;
    private final int imageResOnFail;
    private final Drawable imageOnLoading;
    private final boolean resetViewBeforeLoading;
    private final boolean cacheInMemory;
    private final boolean cacheOnDisk;
    private final boolean considerExifParams;
    private final ImageScaleType imageScaleType;
    private final Bitmap.Config bitmapConfig;
    private final BitmapDisplayer displayer;

    private DisplayImageOptions(Builder builder) {
        imageResOnLoading = builder.imageResOnLoading;
        imageResForEmptyUri = builder.imageResForEmptyUri;
        imageResOnFail = builder.imageResOnFail;
        imageOnLoading = builder.imageOnLoading;
        resetViewBeforeLoading = builder.resetViewBeforeLoading;
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisk = builder.cacheOnDisk;
        considerExifParams = builder.considerExifParams;
        imageScaleType = builder.imageScaleType;
        bitmapConfig = builder.bitmapConfig;
        displayer = builder.displayer;
    }

    /** Options with the defaults: no caches, no placeholder images. */
    public static DisplayImageOptions createSimple() {
        return new Builder().awR();
    }

    /** The image shown while loading, or null. */
    public Drawable getImageOnLoading(Resources res) {
        return 0 != imageResOnLoading ? res.getDrawable(imageResOnLoading) : imageOnLoading;
    }

    /** The image shown for an empty URI ("getImageForEmptyUri"), or null. */
    public Drawable c(Resources res) {
        // With no resource id this stub gives null. The library falls back to a drawable set with
        // showImageForEmptyUri(Drawable), which this builder does not offer.
        return 0 != imageResForEmptyUri ? res.getDrawable(imageResForEmptyUri) : null;
    }

    /** The image shown when loading failed, or null. */
    public Drawable getImageOnFail(Resources res) {
        return 0 != imageResOnFail ? res.getDrawable(imageResOnFail) : null;
    }

    public boolean shouldShowImageOnLoading() {
        return 0 != imageResOnLoading || null != imageOnLoading;
    }

    public boolean isResetViewBeforeLoading() {
        return resetViewBeforeLoading;
    }

    public boolean isCacheInMemory() {
        return cacheInMemory;
    }

    public boolean isCacheOnDisk() {
        return cacheOnDisk;
    }

    public boolean isConsiderExifParams() {
        return considerExifParams;
    }

    public ImageScaleType getImageScaleType() {
        return imageScaleType;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public BitmapDisplayer getDisplayer() {
        return displayer;
    }

    public static class Builder {
        private int imageResOnLoading = 0;
        private int imageResForEmptyUri = 0;
        private int imageResOnFail = 0;
        private Drawable imageOnLoading = null;
        private boolean resetViewBeforeLoading = false;
        private boolean cacheInMemory = false;
        private boolean cacheOnDisk = false;
        private boolean considerExifParams = false;
        private ImageScaleType imageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        private BitmapDisplayer displayer = new SimpleBitmapDisplayer();

        /** showImageOnLoading(int) */
        public Builder jA(int imageRes) {
            imageResOnLoading = imageRes;
            return this;
        }

        /** showImageForEmptyUri(int) */
        public Builder jB(int imageRes) {
            imageResForEmptyUri = imageRes;
            return this;
        }

        /** showImageOnFail(int) */
        public Builder jC(int imageRes) {
            imageResOnFail = imageRes;
            return this;
        }

        /** showImageOnLoading(Drawable); null shows nothing while loading. */
        public Builder e(Drawable drawable) {
            imageOnLoading = drawable;
            // Clearing the resource id lets a drawable set after jA take effect. The library's
            // showImageOnLoading(Drawable) keeps the id, and its getImageOnLoading still prefers
            // any non-zero id.
            imageResOnLoading = 0;
            return this;
        }

        /** resetViewBeforeLoading(boolean) */
        public Builder fk(boolean reset) {
            resetViewBeforeLoading = reset;
            return this;
        }

        /** cacheInMemory(boolean) */
        public Builder fl(boolean cache) {
            cacheInMemory = cache;
            return this;
        }

        /** cacheOnDisk(boolean) */
        public Builder fm(boolean cache) {
            cacheOnDisk = cache;
            return this;
        }

        /** considerExifParams(boolean): turn file images as their EXIF orientation says. */
        public Builder fn(boolean consider) {
            considerExifParams = consider;
            return this;
        }

        /** bitmapConfig */
        public Builder a(Bitmap.Config config) {
            if (null == config) {
                throw new IllegalArgumentException("bitmapConfig can't be null");
            }
            bitmapConfig = config;
            return this;
        }

        /** imageScaleType */
        public Builder a(ImageScaleType scaleType) {
            imageScaleType = scaleType;
            return this;
        }

        /** displayer */
        public Builder a(BitmapDisplayer bitmapDisplayer) {
            if (null == bitmapDisplayer) {
                throw new IllegalArgumentException("displayer can't be null");
            }
            displayer = bitmapDisplayer;
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config config) {
            return a(config);
        }

        public Builder imageScaleType(ImageScaleType scaleType) {
            return a(scaleType);
        }

        public DisplayImageOptions build() {
            return awR();
        }

        /** build */
        public DisplayImageOptions awR() {
            return new DisplayImageOptions(this);
        }
    }
}
