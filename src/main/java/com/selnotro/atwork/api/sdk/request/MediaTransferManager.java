/*
 * Downloads a media-center file to a local path and reports progress and outcome to a
 * MediaCenterNetManager.DownloadListener. transferMedia formats the media download URL with the
 * media id. An AsyncTask on MediaCenterNetManager.MEDIA_EXECUTOR then runs the download, relays
 * progress through publishProgress to the main thread, and finally maps the ApiResponse to
 * onSuccess or onFailed. The singleton is created lazily under a lock on the TAG string.
 */
package com.selnotro.atwork.api.sdk.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.MediaCenterHttpURLConnectionUtil;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;

public class MediaTransferManager {

    private final static String TAG = "a";

    private static MediaTransferManager instance = null;

    private ApiEndpoints config = ApiEndpoints.getInstance();

    public static MediaTransferManager getInstance() {
        synchronized (TAG) {
            if (instance == null) {
                instance = new MediaTransferManager();
            }
            return instance;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void transferMedia(Context context, final String localPath, final String mediaId, final MediaCenterNetManager.DownloadListener listener, String downloadUrl) {

        // Formatted on the caller's thread, and both this URL and downloadUrl are handed to the
        // download call.
        final String url = String.format(config.getMediaDownloadUrl(context), mediaId);

        new AsyncTask<Void, Double, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                return downloadMedia(params);
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                handleResult(apiResponse);
            }

            @Override
            protected void onProgressUpdate(Double[] values) {
                updateProgress(values);
            }

            protected ApiResponse downloadMedia(Void... params) {
                return MediaCenterHttpURLConnectionUtil.getInstance().download(localPath, url, new MediaCenterHttpURLConnectionUtil.MediaDownloadListener() {
                    @Override
                    public void onProgress(double current, double total) {
                        // Called on the download thread. publishProgress boxes (current, total)
                        // into a Double array that onProgressUpdate receives on the main thread.
                        publishProgress(current, total);
                    }
                }, downloadUrl, false);
            }

            protected void updateProgress(Double[] progressInfo) {
                // Only the current value at index 0 reaches the listener, and the total at index 1
                // is dropped.
                listener.onProgress(progressInfo[0]);
            }

            protected void handleResult(ApiResponse apiResponse) {
                // HTTP errors are checked before network errors, and any response that is neither
                // counts as success.
                if (apiResponse.isHttpError()) {
                    listener.onFailed(apiResponse.status, apiResponse.error, true);
                } else if (apiResponse.isNetError()){
                    listener.onFailed(apiResponse.statusCode, null, true);
                } else {
                    listener.onSuccess();
                }
            }

        }.executeOnExecutor(MediaCenterNetManager.MEDIA_EXECUTOR);
    }
}
