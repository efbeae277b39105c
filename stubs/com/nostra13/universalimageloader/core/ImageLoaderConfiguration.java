/*
 * Stand-in for Universal Image Loader (com.nostra13.universalimageloader), which the app calls
 * under its obfuscated names. Only the members the app calls; types the app never names have
 * plain names.
 */
package com.nostra13.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The loader's set-up: threads, caches and downloader. Built with {@link Builder}.
 */
public final class ImageLoaderConfiguration {

    public static final int DEFAULT_THREAD_POOL_SIZE = 3;

    final Context context;
    final Executor taskExecutor;
    final com.nostra13.universalimageloader.a.b.a.b memoryCache;
    final DiskCache diskCache;
    final ImageDownloader downloader;
    final boolean denyCacheImageMultipleSizesInMemory;

    private ImageLoaderConfiguration(Builder builder) {
        context = builder.context;
        taskExecutor = null != builder.taskExecutor
                ? builder.taskExecutor
                : Executors.newFixedThreadPool(builder.threadPoolSize);
        memoryCache = null != builder.memoryCache
                ? builder.memoryCache
                : new com.nostra13.universalimageloader.a.b.a.b(builder.memoryCacheSize > 0
                        ? builder.memoryCacheSize
                        : (int) (Runtime.getRuntime().maxMemory() / 8));
        diskCache = builder.diskCache;
        downloader = null != builder.downloader ? builder.downloader : new BaseImageDownloader(builder.context);
        denyCacheImageMultipleSizesInMemory = builder.denyCacheImageMultipleSizesInMemory;
    }


    public static class Builder {
        private final Context context;
        private int threadPoolSize = DEFAULT_THREAD_POOL_SIZE;
        private Executor taskExecutor;
        private com.nostra13.universalimageloader.a.b.a.b memoryCache;
        private int memoryCacheSize = 0;
        private int diskCacheSize = 0;
        private DiskCache diskCache;
        private ImageDownloader downloader;
        private boolean denyCacheImageMultipleSizesInMemory = false;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /** threadPoolSize; not used when an executor is given. */
        public Builder jD(int size) {
            threadPoolSize = size;
            return this;
        }

        /** memoryCache */
        public Builder a(com.nostra13.universalimageloader.a.b.a.b cache) {
            memoryCache = cache;
            return this;
        }

        /** memoryCacheSize in bytes; not used when a memory cache is given. */
        public Builder jE(int sizeBytes) {
            if (sizeBytes <= 0) {
                throw new IllegalArgumentException("memoryCacheSize must be a positive number");
            }
            memoryCacheSize = sizeBytes;
            return this;
        }

        /** diskCacheSize in bytes; the given disk cache manages its own size. */
        public Builder jF(int sizeBytes) {
            if (sizeBytes <= 0) {
                throw new IllegalArgumentException("diskCacheSize must be a positive number");
            }
            diskCacheSize = sizeBytes;
            return this;
        }

        /** diskCache */
        public Builder a(DiskCache cache) {
            diskCache = cache;
            return this;
        }

        /** denyCacheImageMultipleSizesInMemory: one bitmap per URI in the memory cache. */
        public Builder awX() {
            denyCacheImageMultipleSizesInMemory = true;
            return this;
        }

        /** imageDownloader */
        public Builder a(ImageDownloader imageDownloader) {
            downloader = imageDownloader;
            return this;
        }

        /** taskExecutor */
        public Builder b(Executor executor) {
            taskExecutor = executor;
            return this;
        }

        /** build */
        public ImageLoaderConfiguration awY() {
            return new ImageLoaderConfiguration(this);
        }
    }
}
