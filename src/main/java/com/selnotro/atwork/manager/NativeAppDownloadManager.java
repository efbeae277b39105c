package com.selnotro.atwork.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.MediaCenterHttpURLConnectionUtil;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.infrastructure.model.app.NativeApp;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.velbevan.executor.ExecutorProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads the apks of native apps into the user's download folder ("<app name>.apk") and keeps
 * each app's download state, which the app grid shows over the app's icon.
 */
public class NativeAppDownloadManager {

    public enum DownLoadStatus {
        STATUS_NOT_INSTALL, STATUS_DOWNLOADING, STATUS_DOWNLOADED_NOT_INSTALL
    }

    public static class DownloadAppInfo {
        public final Activity activity;
        public final NativeApp app;
        public DownLoadStatus status = DownLoadStatus.STATUS_NOT_INSTALL;
        public long progress;

        public DownloadAppInfo(Activity activity, NativeApp app) {
            this.activity = activity;
            this.app = app;
        }
    }

    private static final NativeAppDownloadManager sInstance = new NativeAppDownloadManager();

    /** By app id. */
    public final Map<String, DownloadAppInfo> downloadAppInfoMap = new ConcurrentHashMap<>();

    public static NativeAppDownloadManager getInstance() {
        return sInstance;
    }

    /**
     * The apk's path for the app.
     */
    public String getApkPath(Context context, NativeApp app) {
        return FileUtils.getInstance().getUserDownloadPath(LoginUserInfo.getInstance().getLoginUserUserName(context)) + "/" + app.mAppName + ".apk";
    }

    /**
     * Downloads the app's apk from its download url in background; the listener hears progress
     * (percent) and the result on the main thread.
     */
    public void downloadApp(Context context, NativeApp app, DownloadAppInfo info, MediaCenterNetManager.DownloadListener listener) {
        String path = getApkPath(context, app);
        Handler main = new Handler(Looper.getMainLooper());
        ExecutorProvider.getExecutor().execute(() -> {
            ApiResponse response = MediaCenterHttpURLConnectionUtil.getInstance().downloadFile(app.mAppId, app.mDownloadUrl, (current, total) -> {
                if (0 < total) {
                    main.post(() -> listener.onProgress(current * 100 / total));
                }
            }, path, false);
            main.post(() -> {
                if (response.isNetSuccess()) {
                    listener.onSuccess();
                } else {
                    listener.onFailed(response.status, response.error, true);
                }
            });
        });
    }

    /**
     * Shows the app's download state over its icon: nothing when not downloading, the progress
     * while downloading, "tap to install" once downloaded.
     */
    public void refreshStatusView(Context context, NativeApp app, RelativeLayout container, RelativeLayout background, TextView statusView, TextView progressView) {
        DownloadAppInfo info = downloadAppInfoMap.get(app.mAppId);
        DownLoadStatus status = null == info ? DownLoadStatus.STATUS_NOT_INSTALL : info.status;
        background.setVisibility(DownLoadStatus.STATUS_NOT_INSTALL == status ? View.GONE : View.VISIBLE);
        if (DownLoadStatus.STATUS_DOWNLOADING == status) {
            statusView.setText(R.string.native_app_downloading);
            progressView.setText(info.progress + "%");
            progressView.setVisibility(View.VISIBLE);
        } else if (DownLoadStatus.STATUS_DOWNLOADED_NOT_INSTALL == status) {
            statusView.setText(R.string.native_app_tap_to_install);
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the progress of the app's download, when the view still shows that app.
     */
    public void refreshProgress(String appId, TextView progressView, long progress, DownLoadStatus status) {
        DownloadAppInfo info = downloadAppInfoMap.get(appId);
        if (null != info) {
            info.progress = progress;
            info.status = status;
        }
        progressView.setText(progress + "%");
    }
}
