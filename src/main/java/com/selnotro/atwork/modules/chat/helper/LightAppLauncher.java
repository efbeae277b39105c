/*
 * Opens light apps in WebViewActivity. It can first load the app for a session and, for an offline
 * app whose package is not on disk, download it behind a loading dialog before launching. A failed
 * download shows an alert whose retry button starts the same download again, as many times as the
 * user chooses retry.
 */
package com.selnotro.atwork.modules.chat.helper;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.component.alertdialog.AlertDialogCallbacks;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.utils.OfflinePackageUtil;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.manager.AppManager;
import com.selnotro.atwork.manager.LightAppDownloader;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;

public class LightAppLauncher {


    public static void openSessionApp(Context context, Session session, WebViewControlAction action) {
        // Looks up the app by the session's identifier and org id; if the app is not a LightApp or
        // loading fails, nothing opens.
        AppManager.getInstance().loadAppAsync(context, session.identifier, session.orgId, new AppManager.AppCallback() {
            @Override
            public void onAppLoaded(@NonNull App app) {
                if(app instanceof LightApp) {
                    LightApp lightApp = ((LightApp) app);

                    openLightApp(context, lightApp, action);
                }
            }

            @Override
            public void fail(int errorCode, String errorMessage) {

            }
        });
    }


    public static void openLightApp(Context activity, LightApp lightApp,  WebViewControlAction action) {
        // This must come before getIntent, which builds the intent from the action.
        action.setLightApp(lightApp);
        Intent intent = WebViewActivity.getIntent(activity, action);

        //离线应用且本地文件不存在时, 先下载再打开
        if(lightApp.isOfflineApp() && !FileUtils.exists(OfflinePackageUtil.getOfflinePath(activity, lightApp))) {
            // The intent built above is kept and started only after the download succeeds.
            startAppWithOfflineCheck(activity, lightApp, intent);
            return;
        }

        activity.startActivity(intent);
    }


    /**
     * The loading dialog shows on onStart and is dismissed on either outcome; on success the
     * prepared intent is started.
     */
    public static void startAppWithOfflineCheck(final Context activity, final LightApp lightApp, final Intent intent){
        final LoadingDialog2 loadingDialog2 = new LoadingDialog2(activity);

        LightAppDownloader.downloadLightApp(activity, lightApp, new LightAppDownloader.DownloadCallback(){

            @Override
            public void onStart() {
                loadingDialog2.show(false);
            }

            @Override
            public void onSuccess() {
                loadingDialog2.dismiss();

                activity.startActivity(intent);
            }

            @Override
            public void onError() {
                loadingDialog2.dismiss();
                // Retry calls this method again with the same app and intent, creating a fresh
                // loading dialog for the new attempt.
                new AtworkAlertDialog(activity, AtworkAlertDialog.Type.SIMPLE)
                        .setContent(R.string.offline_failed)
                        .setRightButtonText(R.string.retry)
                        .setOnConfirmListener((AlertDialogCallbacks.AlertDialogCallback) dialog -> startAppWithOfflineCheck(activity, lightApp,intent))
                        .show();

            }
        });
    }
}
