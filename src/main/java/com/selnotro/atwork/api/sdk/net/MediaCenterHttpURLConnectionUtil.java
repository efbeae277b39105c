package com.selnotro.atwork.api.sdk.net;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Blocking media downloads over HttpURLConnection, straight into a local file. Each download runs
 * under an id (a media id, delivery id or task id) so that other code can ask whether it is still
 * running, or cancel it. An error answer (non-2xx) is read as text into the ApiResponse, like
 * HttpClient does, and no file is written.
 */
public class MediaCenterHttpURLConnectionUtil {

    /**
     * What is fetched for a media id: the stored file, or an image's original (full-size) file.
     */
    public enum DOWNLOAD_TYPE {
        FILE,
        ORIGINAL
    }

    /**
     * Progress in bytes; total is -1 when the server does not send a length.
     */
    public interface MediaDownloadListener {
        void onProgress(double current, double total);
    }

    private static final int TIMEOUT = 30 * 1000;

    private static final MediaCenterHttpURLConnectionUtil sInstance = new MediaCenterHttpURLConnectionUtil();

    private final Set<String> mDownloading = Collections.synchronizedSet(new HashSet<String>());

    private final Set<String> mCancelled = Collections.synchronizedSet(new HashSet<String>());

    private MediaCenterHttpURLConnectionUtil() {
    }

    public static MediaCenterHttpURLConnectionUtil getInstance() {
        return sInstance;
    }

    public boolean isDownloading(String id) {
        return mDownloading.contains(id);
    }

    /**
     * Stops the running download of id at its next read; the partial file is deleted unless the
     * download is resumable.
     */
    public void cancel(String id) {
        synchronized (mDownloading) {
            if (mDownloading.contains(id)) {
                mCancelled.add(id);
            }
        }
    }

    /**
     * Downloads to savePath, running under savePath as its id. A non-empty directUrl is fetched
     * instead of url.
     */
    public ApiResponse download(String savePath, String url, MediaDownloadListener listener, String directUrl, boolean resumable) {
        String target = TextUtils.isEmpty(directUrl) ? url : directUrl;
        return doDownload(savePath, target, listener, new File(savePath), resumable);
    }

    /**
     * Downloads the stored file of url to savePath.
     */
    public ApiResponse downloadFile(String id, String url, MediaDownloadListener listener, String savePath, boolean resumable) {
        return downloadFile(id, url, listener, savePath, DOWNLOAD_TYPE.FILE, resumable, "");
    }

    /**
     * Downloads url to savePath, or to savePath + fileName when fileName is not empty. ORIGINAL
     * asks the media center for the original file of an image.
     */
    public ApiResponse downloadFile(String id, String url, MediaDownloadListener listener, String savePath, DOWNLOAD_TYPE type, boolean resumable, String fileName) {
        String target = url;
        if (DOWNLOAD_TYPE.ORIGINAL == type) {
            target = url + (url.contains("?") ? "&" : "?") + "original=true";
        }
        File file = TextUtils.isEmpty(fileName) ? new File(savePath) : new File(savePath, fileName);
        return doDownload(id, target, listener, file, resumable);
    }

    /**
     * A resumable download continues an existing partial file with a Range request; otherwise the
     * file is written from the start.
     */
    private ApiResponse doDownload(String id, String url, MediaDownloadListener listener, File file, boolean resumable) {
        ApiResponse response = new ApiResponse();
        HttpURLConnection connection = null;
        mDownloading.add(id);
        try {
            long existing = resumable && file.exists() ? file.length() : 0;

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (0 < existing) {
                connection.setRequestProperty("Range", "bytes=" + existing + "-");
            }

            int code = connection.getResponseCode();
            response.statusCode = code;
            if (code < 200 || code >= 300) {
                InputStream err = connection.getErrorStream();
                response.result = null == err ? "" : HttpClient.readText(err);
                HttpClient.fillBodyStatus(response, code, connection.getResponseMessage());
                return response;
            }

            // 206 continues the partial file; a full answer starts it over.
            boolean append = HttpURLConnection.HTTP_PARTIAL == code;
            long done = append ? existing : 0;
            long length = connection.getContentLength();
            double total = length < 0 ? -1 : done + length;

            File parent = file.getParentFile();
            if (null != parent && !parent.exists()) {
                parent.mkdirs();
            }

            boolean cancelled = false;
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (mCancelled.contains(id)) {
                        cancelled = true;
                        break;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    if (null != listener) {
                        listener.onProgress(done, total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }

            if (cancelled) {
                if (!resumable) {
                    file.delete();
                }
                response.statusCode = ApiResponse.NET_ERROR;
                response.status = ApiResponse.NET_ERROR;
                response.error = "cancelled";
            } else {
                response.status = 0;
                response.result = file.getAbsolutePath();
            }

        } catch (Exception e) {
            e.printStackTrace();
            response.statusCode = ApiResponse.NET_ERROR;
            response.status = ApiResponse.NET_ERROR;
            response.error = e.getMessage();
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
            synchronized (mDownloading) {
                mDownloading.remove(id);
                mCancelled.remove(id);
            }
        }
        return response;
    }
}
