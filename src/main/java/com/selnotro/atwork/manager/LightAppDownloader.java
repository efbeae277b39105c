/*
 * Downloads a light app's zip package and unpacks it into its offline path on a background
 * AsyncTask, reporting through DownloadCallback. onStart runs on the caller's thread before the
 * task starts, and onSuccess or onError runs later in onPostExecute. If the zip already sits in
 * the app directory, it is unpacked again without a download. Otherwise the zip is downloaded into
 * the temp directory, the app directory is recreated, and the zip is copied in before unpacking.
 */
package com.selnotro.atwork.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.net.MediaCenterHttpURLConnectionUtil;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.OfflinePackageUtil;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.ZipUtils;
import com.velbevan.executor.ExecutorProvider;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class LightAppDownloader {

    @SuppressLint("StaticFieldLeak")
    public static void downloadLightApp(final Context context, final LightApp lightApp, final DownloadCallback callback) {
        callback.onStart();
        new AsyncTask<Void, Void, Boolean>() {


            @Override
            protected Boolean doInBackground(Void... params) {
                final String basePath = AppSettings.getInstance().getBasePath(context);
                final String fileSaveDirPath = FileUtils.getInstance().getLightAppDirPath(basePath, lightApp.mAppId);
                final String zipDestFilePath = fileSaveDirPath + lightApp.mBundleId + ".zip";
                final String filePath = OfflinePackageUtil.getOfflinePath(context, lightApp);

                boolean result = false;
                // the zip is already on disk, only unzip it again
                if (FileUtils.exists(zipDestFilePath)) {
                    try {
                        // If unpacking fails, the zip stays on disk, so the next call retries the
                        // unzip without downloading.
                        ZipUtils.unzip(zipDestFilePath, filePath, true);
                        result = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    // The URL template takes the bundle id and then the login user's access token.
                    final String downloadUrl = String.format(ApiEndpoints.getInstance().getLightAppDownloadUrl(), lightApp.mBundleId, LoginUserInfo.getInstance().getLoginUserAccessToken(context));

                    // download into the temp dir first, then move the zip into the app dir
                    final String downloadPath = FileUtils.getInstance().getTempDirPath(basePath) + lightApp.mBundleId + ".zip";
                    // A failed download leaves result false and the app directory untouched.
                    if (MediaCenterHttpURLConnectionUtil.getInstance().downloadFile(UUID.randomUUID().toString(), downloadUrl, null, downloadPath, false).isSuccess()) {
                        try {
                            // The whole app directory, including older zips, is wiped before the
                            // new zip is copied in.
                            FileUtils.delete(fileSaveDirPath, true);
                            new File(fileSaveDirPath).mkdirs();
                            FileUtils.copyFile(downloadPath, zipDestFilePath);
                            // The temp copy is removed only after the copy succeeds. An
                            // IOException at any step here leaves result false.
                            FileUtils.delete(downloadPath, true);

                            ZipUtils.unzip(zipDestFilePath, filePath, true);
                            result = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    callback.onSuccess();

                } else {
                    callback.onError();
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    public interface DownloadCallback {
        void onStart();
        void onSuccess();
        void onError();
    }
}
