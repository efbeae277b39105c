package com.selnotro.atwork.infrastructure.utils.storage;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

import android.os.Handler;
import android.os.Looper;

import com.velbevan.executor.ExecutorProvider;

import java.io.File;
import java.io.IOException;

/**
 * Turns the path or file:// address of a local image into a path that can be opened, optionally
 * through a copy in the login user's image cache.
 */
public class CacheDownloader {

    private static final String FILE_SCHEME = "file://";

    private static final CacheDownloader instance = new CacheDownloader();

    public static CacheDownloader getInstance() {
        return instance;
    }

    /**
     * The plain file path of path (a file:// prefix is dropped). With copyToCache the file is
     * first copied into the image cache and the copy's path is returned, so the result stays
     * readable when the original goes away; if copying fails the original path is returned.
     */
    public String resolvePath(String path, boolean copyToCache) {
        if (StringUtils.isEmpty(path)) {
            return path;
        }
        String localPath = path.startsWith(FILE_SCHEME) ? path.substring(FILE_SCHEME.length()) : path;
        if (!copyToCache) {
            return localPath;
        }

        File source = new File(localPath);
        String cachePath = FileUtils.getInstance().getImageCacheDir(BaseApplication.baseContext)
                + "local-" + Integer.toHexString(source.getAbsolutePath().hashCode()) + "-" + source.getName();
        File cacheFile = new File(cachePath);
        if (cacheFile.exists() && cacheFile.lastModified() >= source.lastModified()) {
            return cachePath;
        }
        try {
            FileUtils.copyFile(localPath, cachePath);
            return cachePath;
        } catch (IOException e) {
            e.printStackTrace();
            return localPath;
        }
    }

    public interface CacheDownloaderCallback {
        void onDownloaded(String path);
    }

    /**
     * resolvePath off the main thread; the callback gets the path on the main thread.
     */
    public void loadFile(final String path, final boolean copyToCache, final CacheDownloaderCallback callback) {
        ExecutorProvider.getExecutor().execute(() -> {
            final String resolved = resolvePath(path, copyToCache);
            new Handler(Looper.getMainLooper()).post(() -> callback.onDownloaded(resolved));
        });
    }
}
