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


    private static final String TAG = "MediaCenterNetManager";

    public static final String FILE_UPLOAD_TYPE = "file";

    private static final List<UploadListener> sUploadListeners = new CopyOnWriteArrayList<>();

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public enum UploadType {
        COMMON_FILE
    }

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

    public static void removeUploadListener(UploadListener listener) {
        sUploadListeners.remove(listener);
    }

    /**
     * Uploads builder.mFilePath as the media builder.mMsgId.
     */
    public static void uploadFile(final Context context, final MediaRequestBuilder builder) {
        sUploading.add(builder.mMsgId);
        MEDIA_EXECUTOR.execute(() -> {
            File file = new File(builder.mFilePath);
            ApiResponse digestResponse = UploadApi.getInstance().createUploadDigest(context, builder.mMsgId, file.getName(), file.length(), 0);
            if (!digestResponse.isSuccess()) {
                notifyFailed(builder.mMsgId, digestResponse.status, digestResponse.error, digestResponse.isNetError());
                return;
            }
            MediaDigest.DigestInfo digest = ((MediaDigest) digestResponse.resultResponse).digestResult;
            if (!digest.isCompleted) {
                String url = String.format(ApiEndpoints.getInstance().getMediaUrlFormat(), builder.mMsgId,
                        LoginUserInfo.getInstance().getLoginUserAccessToken(context)) + "&offset=" + digest.startOffset;
                try {
                    int code = post(url, file, digest.startOffset, builder.mMsgId);
                    if (200 != code) {
                        notifyFailed(builder.mMsgId, code, "upload failed", false);
                        return;
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "upload " + builder.mMsgId + ": " + e.getMessage());
                    notifyFailed(builder.mMsgId, ApiResponse.NET_ERROR, e.getMessage(), true);
                    return;
                }
            }
            sUploading.remove(builder.mMsgId);
            for (UploadListener listener : sUploadListeners) {
                if (builder.mMsgId.equals(listener.getMsgId())) {
                    sMainHandler.post(() -> listener.uploadSuccess(builder.mMsgId));
                }
            }
        });
    }

    private static int post(String url, File file, long offset, String msgId) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        long total = file.length();
        connection.setFixedLengthStreamingMode(total - offset);
        try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
            in.skip(offset);
            byte[] buffer = new byte[8192];
            long sent = offset;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                sent += read;
                final double progress = 0 == total ? 100 : sent * 100.0 / total;
                for (UploadListener listener : sUploadListeners) {
                    if (msgId.equals(listener.getMsgId())) {
                        sMainHandler.post(() -> listener.uploadProgress(progress));
                    }
                }
            }
        }
        int code = connection.getResponseCode();
        connection.disconnect();
        return code;
    }

    private static void notifyFailed(String msgId, int errorCode, String errorMsg, boolean timeout) {
        sUploading.remove(msgId);
        for (UploadListener listener : sUploadListeners) {
            if (msgId.equals(listener.getMsgId())) {
                sMainHandler.post(() -> listener.uploadFailed(errorCode, errorMsg, timeout));
            }
        }
    }
}
