package com.selnotro.atwork.api.sdk.upload;

import com.selnotro.atwork.api.sdk.net.MediaCenterHttpURLConnectionUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Book-keeping of media transfers: which ids are downloading or uploading, and the executor media
 * tasks run on.
 */
public class MediaCenterNetManager {

    /**
     * Media transfers run here, apart from the request executor, so large files do not hold up
     * api calls.
     */
    public static final Executor MEDIA_EXECUTOR = createMediaExecutor();

    private static final Set<String> sUploading = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Listener of one download, called on the main thread.
     */
    public interface DownloadListener {

        void onProgress(double progress);

        void onSuccess();

        void onFailed(int errorCode, String errorMsg, boolean doRefreshView);
    }

    private static ExecutorService createMediaExecutor() {
        return Executors.newFixedThreadPool(3);
    }

    public static boolean isDownloading(String id) {
        return MediaCenterHttpURLConnectionUtil.getInstance().isDownloading(id);
    }

    public static boolean isUploading(String id) {
        return sUploading.contains(id);
    }

    public static void removeUploadTask(String id) {
        sUploading.remove(id);
    }

    /**
     * Cancels the running download of id and forgets its upload.
     */
    public static void cancelTransfer(String id) {
        MediaCenterHttpURLConnectionUtil.getInstance().cancel(id);
        sUploading.remove(id);
    }
}
