/*
 * Tracks media transfers and runs them on one shared pool of three threads. A download builds its
 * URL from the media id and the access token, runs through MediaCenterHttpURLConnectionUtil, and
 * reports percent progress and the outcome on the main thread. Those reports go to the instance's
 * own listener plus each static listener with the same message id. An upload first asks UploadApi
 * for a digest; unless that says the file is complete, the bytes from its start offset are
 * streamed in a POST, and upload listeners with the message id hear progress, success or failure
 * on the main thread. The sets sUploading and sDownloadTasks mark ids in flight.
 */
package com.selnotro.atwork.api.sdk.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.MediaCenterHttpURLConnectionUtil;
import com.selnotro.atwork.api.sdk.net.media.MediaRequestBuilder;
import com.selnotro.atwork.api.sdk.upload.model.MediaDigest;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.Logger;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Book-keeping of media transfers: which ids are downloading or uploading, and the executor media
 * tasks run on. Uploads go to the media center: the upload digest gives the media id's offset, then
 * the file's bytes from there are posted to the media; the listeners registered for the request's
 * message id hear progress, success (with the media id) and failure, on the main thread.
 */
public class MediaCenterNetManager {

    /**
     * Media transfers run here, apart from the request executor, so large files do not hold up
     * api calls.
     */
    public static final Executor MEDIA_EXECUTOR = createMediaExecutor();

    /**
     * Ids with an upload in flight: added by registerUploadTask and uploadFile, removed on upload
     * success or failure, by removeUploadTask and by cancelTransfer; synchronized because worker
     * threads and callers touch it concurrently.
     */
    private static final Set<String> sUploading = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Listener of one download, called on the main thread.
     */
    public interface DownloadListener {

        /**
         * Percent done as current * 100 / total, called only when the reported total is above
         * zero; e.g. 512 of 2048 bytes gives 25.
         */
        void onProgress(double progress);

        void onSuccess();

        /**
         * download always passes the response's status and error, with doRefreshView true.
         */
        void onFailed(int errorCode, String errorMsg, boolean doRefreshView);

        /** The id the download runs under (a message's delivery id). */
        default String getMsgId() {
            // A null id equals no download's msgId, so a listener keeping this default hears a
            // download only as the instance listener set by setDownloadListener.
            return null;
        }
    }

    /**
     * Only read to fetch the login user's access token for download URLs.
     */
    private final Context mContext;

    /**
     * Read once when download starts, so setting another listener later does not move a running
     * download's callbacks.
     */
    private DownloadListener mDownloadListener;

    /**
     * Copy-on-write, so main-thread callbacks iterate a snapshot while any thread adds or removes
     * listeners.
     */
    private static final List<DownloadListener> sDownloadListeners = new CopyOnWriteArrayList<>();

    /**
     * Ids marked by addDownloadTask; download drops its msgId on the worker thread once the
     * transfer returns, before the result is posted.
     */
    private static final Set<String> sDownloadTasks = Collections.synchronizedSet(new HashSet<String>());

    /** Hears every download whose id is the listener's getMsgId, until removed. */
    public static void addDownloadListener(DownloadListener listener) {
        sDownloadListeners.add(listener);
    }

    public static void removeDownloadListener(DownloadListener listener) {
        sDownloadListeners.remove(listener);
    }

    /** Removes the listeners of the download msgId. */
    public static void removeDownloadListener(String msgId) {
        // Removing inside the loop works because the copy-on-write iterator walks the list as it
        // was when the loop began; a null msgId removes nothing.
        for (DownloadListener listener : sDownloadListeners) {
            if (null != msgId && msgId.equals(listener.getMsgId())) {
                sDownloadListeners.remove(listener);
            }
        }
    }

    /** Marks id as downloading until its download ends. */
    public static void addDownloadTask(String id) {
        sDownloadTasks.add(id);
    }

    /** Marks id as uploading until its upload ends. */
    public static void registerUploadTask(String id, UploadType type) {
        sUploading.add(id);
    }

    /**
     * Collects the listeners for one callback: own first if set, then each registered listener
     * whose getMsgId equals msgId, skipping own so it is not called twice; rebuilt on every post,
     * so listeners added or removed meanwhile are taken into account.
     */
    private static List<DownloadListener> downloadListeners(DownloadListener own, String msgId) {
        List<DownloadListener> listeners = new java.util.ArrayList<>();
        if (null != own) {
            listeners.add(own);
        }
        for (DownloadListener listener : sDownloadListeners) {
            if (listener != own && null != msgId && msgId.equals(listener.getMsgId())) {
                listeners.add(listener);
            }
        }
        return listeners;
    }

    public MediaCenterNetManager(Context context) {
        mContext = context;
    }

    public void setDownloadListener(DownloadListener listener) {
        mDownloadListener = listener;
    }

    /**
     * Downloads the media to savePath in background under the id msgId; the listener hears the
     * progress (percent) and the result on the main thread.
     */
    public void download(String mediaId, final String msgId, final String savePath, final MediaCenterHttpURLConnectionUtil.DOWNLOAD_TYPE type) {
        final DownloadListener own = mDownloadListener;
        // The token is read now on the calling thread; the URL's two %s slots take mediaId and
        // then the token.
        final String url = String.format(ApiEndpoints.getInstance().getMediaDownloadUrl(), mediaId, LoginUserInfo.getInstance().getLoginUserAccessToken(mContext));
        final Handler main = new Handler(Looper.getMainLooper());
        MEDIA_EXECUTOR.execute(() -> {
            ApiResponse response = MediaCenterHttpURLConnectionUtil.getInstance().downloadFile(msgId, url, (current, total) -> {
                // Progress is dropped while the total is unknown (zero or less), which also keeps
                // the division below from dividing by zero.
                if (0 < total) {
                    main.post(() -> {
                        for (DownloadListener listener : downloadListeners(own, msgId)) {
                            listener.onProgress(current * 100 / total);
                        }
                    });
                }
            }, savePath, type, false, "");
            sDownloadTasks.remove(msgId);
            main.post(() -> {
                for (DownloadListener listener : downloadListeners(own, msgId)) {
                    if (response.isNetSuccess()) {
                        listener.onSuccess();
                    } else {
                        listener.onFailed(response.status, response.error, true);
                    }
                }
            });
        });
    }

    /**
     * Stops the running download of id.
     */
    public void cancelDownload(String id) {
        MediaCenterHttpURLConnectionUtil.getInstance().cancel(id);
    }

    /**
     * Three fixed threads: at most three downloads, uploads or linkMedia calls run at once, and
     * the rest wait in the pool's queue.
     */
    private static ExecutorService createMediaExecutor() {
        return Executors.newFixedThreadPool(3);
    }

    /**
     * True while the connection util reports id as running or while id is still marked in
     * sDownloadTasks.
     */
    public static boolean isDownloading(String id) {
        return MediaCenterHttpURLConnectionUtil.getInstance().isDownloading(id) || sDownloadTasks.contains(id);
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


    private static final String TAG = "MediaCenterNetManager";

    public static final String FILE_UPLOAD_TYPE = "file";

    public static final String IMAGE = "image";

    public static final String FULL_IMAGE = "full_image";

    /** A media sent again in a new message: its expiry on the media center is lifted. */
    public static void linkMedia(final Context context, final String mediaId) {
        MEDIA_EXECUTOR.execute(() -> UploadApi.getInstance().updateExpireTime(context, mediaId, -1));
    }

    /**
     * Copy-on-write, so worker threads iterate a snapshot while callers add or remove upload
     * listeners.
     */
    private static final List<UploadListener> sUploadListeners = new CopyOnWriteArrayList<>();

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public enum UploadType {
        COMMON_FILE, CHAT_IMAGE, CHAT_FILE, MICRO_VIDEO, VOICE, STATUS_VIEW_FILE
    }

    /**
     * Every callback is matched by getMsgId; getUploadType matters only to getUploadListener. All
     * three callbacks arrive on the main thread.
     */
    public interface UploadListener {

        String getMsgId();

        UploadType getUploadType();

        void uploadSuccess(String mediaId);

        void uploadFailed(int errorCode, String errorMsg, boolean netResponseTimeOut);

        void uploadProgress(double progress);
    }

    public static void addUploadListener(UploadListener listener) {
        sUploadListeners.add(listener);
    }

    /** The listener of the upload msgId of that type, or null. */
    public static UploadListener getUploadListener(String msgId, UploadType type) {
        // Returns the first listener in registration order matching both type and id; a null msgId
        // matches none.
        for (UploadListener listener : sUploadListeners) {
            if (type == listener.getUploadType() && null != msgId && msgId.equals(listener.getMsgId())) {
                return listener;
            }
        }
        return null;
    }

    public static void removeUploadListener(UploadListener listener) {
        sUploadListeners.remove(listener);
    }

    /**
     * Uploads builder.mFilePath as the media builder.mMsgId.
     */
    public static void uploadFile(final Context context, final MediaRequestBuilder builder) {
        // Marked before queuing, so isUploading is already true while the task waits for a pool
        // thread.
        sUploading.add(builder.mMsgId);
        MEDIA_EXECUTOR.execute(() -> {
            File file = new File(builder.mFilePath);
            // The digest tells whether the server already holds the whole file and, if not, the
            // offset to resume from.
            ApiResponse digestResponse = UploadApi.getInstance().createUploadDigest(context, builder.mMsgId, file.getName(), file.length(), 0);
            // A failed digest ends the upload: the id is unmarked and listeners hear the status,
            // the error and whether it was a net error.
            if (!digestResponse.isSuccess()) {
                notifyFailed(builder.mMsgId, digestResponse.status, digestResponse.error, digestResponse.isNetError());
                return;
            }
            MediaDigest.DigestInfo digest = ((MediaDigest) digestResponse.resultResponse).digestResult;
            // A completed digest skips the POST and goes straight to success.
            if (!digest.isCompleted) {
                // The two %s slots take the msgId and the token, then the offset is appended, e.g.
                // &offset=4096 to resume after the first 4096 bytes.
                String url = String.format(ApiEndpoints.getInstance().getMediaUrlFormat(), builder.mMsgId,
                        LoginUserInfo.getInstance().getLoginUserAccessToken(context)) + "&offset=" + digest.startOffset;
                try {
                    int code = post(url, file, digest.startOffset, builder.mMsgId);
                    // Any code other than 200 counts as failure, reported with that code and the
                    // timeout flag false.
                    if (200 != code) {
                        notifyFailed(builder.mMsgId, code, "upload failed", false);
                        return;
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "upload " + builder.mMsgId + ": " + e.getMessage());
                    // Exceptions from the connection or the file become NET_ERROR with the timeout
                    // flag set.
                    notifyFailed(builder.mMsgId, ApiResponse.NET_ERROR, e.getMessage(), true);
                    return;
                }
            }
            // The id is unmarked before listeners are posted, so isUploading is already false
            // inside uploadSuccess; success is matched by id only, whatever the listener's upload
            // type.
            sUploading.remove(builder.mMsgId);
            for (UploadListener listener : sUploadListeners) {
                if (builder.mMsgId.equals(listener.getMsgId())) {
                    sMainHandler.post(() -> listener.uploadSuccess(builder.mMsgId));
                }
            }
        });
    }

    /**
     * Streams the file from offset to its end as the request body and returns the HTTP status;
     * progress is counted against the whole file, so a resumed upload starts above zero.
     */
    private static int post(String url, File file, long offset, String msgId) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            long total = file.length();
            // Fixed-length mode declares the exact remaining byte count, e.g. 20000 minus offset
            // 4000 gives 16000, and streams without holding the whole body in memory.
            connection.setFixedLengthStreamingMode(total - offset);
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                in.skip(offset);
                byte[] buffer = new byte[8192];
                long sent = offset;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    sent += read;
                    // Example: total 20000, offset 4000, a first read of 8192 makes sent 12192 and
                    // progress 60.96.
                    final double progress = 0 == total ? 100 : sent * 100.0 / total;
                    for (UploadListener listener : sUploadListeners) {
                        if (msgId.equals(listener.getMsgId())) {
                            sMainHandler.post(() -> listener.uploadProgress(progress));
                        }
                    }
                }
            }
            // Read after both streams close, once the whole body has been written.
            return connection.getResponseCode();
        } finally {
            // Runs on a normal return and on exceptions alike, so each call releases its
            // connection.
            connection.disconnect();
        }
    }

    /**
     * Unmarks the id first, then posts uploadFailed to every listener with this msgId; timeout is
     * handed on as netResponseTimeOut.
     */
    private static void notifyFailed(String msgId, int errorCode, String errorMsg, boolean timeout) {
        sUploading.remove(msgId);
        for (UploadListener listener : sUploadListeners) {
            if (msgId.equals(listener.getMsgId())) {
                sMainHandler.post(() -> listener.uploadFailed(errorCode, errorMsg, timeout));
            }
        }
    }
}
