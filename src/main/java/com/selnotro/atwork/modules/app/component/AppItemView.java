/*
 * A grid cell that shows one app with its icon, name, remove button, native download status and
 * light-app notice, and acts on taps. setData binds an App, its AppGroup and the edit-mode flag,
 * and the click handlers set up in the constructor read those fields, so setData must run before
 * any tap. A plain tap opens the app according to its App subclass, and a long press asks the
 * AppRemoveListener to flip edit mode. The remove button confirms, then either uninstalls an
 * installed native app or asks the server to remove the app and clears it locally through
 * removeApp. Native downloads go through the NativeAppDownloadManager singleton, which keeps
 * download info keyed by app id and redraws this view's status widgets.
 */
package com.selnotro.atwork.modules.app.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.app.AppApi;
import com.selnotro.atwork.api.sdk.app.model.InstallOrRemoveAppResponseJson;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeData;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.component.alertdialog.AlertDialogCallbacks;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.model.app.LocalApp;
import com.selnotro.atwork.infrastructure.model.app.NativeApp;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.infrastructure.model.app.SystemApp;
import com.selnotro.atwork.infrastructure.model.app.appEnum.DistributeMode;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.infrastructure.utils.CommonUtils;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.storage.CacheDownloader;
import com.selnotro.atwork.manager.NativeAppDownloadManager;
import com.selnotro.atwork.modules.app.listener.AppRemoveListener;
import com.selnotro.atwork.modules.app.manager.AppSearchManager;
import com.selnotro.atwork.modules.app.model.AppGroup;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.model.SessionBuilder;
import com.selnotro.atwork.modules.common.component.LightNoticeItemView;
import com.selnotro.atwork.modules.main.helper.MainHelper;
import com.selnotro.atwork.modules.main.notice.LightNoticeManager;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.AppIconHelper;
import com.selnotro.atwork.utils.ContactActions;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.InstalledAppChecker;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppItemView extends RelativeLayout {

    private ImageView removeButton;
    private RelativeLayout appContainer;
    private TextView appName, nativeAppProgress, nativeAppStatus;
    private ImageView appIcon;
    private View iconBackground;
    /**
     * Null until the first setData call; isDifferentApp compares against it before it is replaced.
     */
    private App app;
    /**
     * Copied from setData and not changed by the long press; a new value arrives only when the
     * owner calls setData again.
     */
    private boolean editMode;

    /**
     * Must be set before the remove button is confirmed, because the remove paths call it without
     * a null check; only the long press handler tolerates null.
     */
    private AppRemoveListener appRemoveListener;
    private BaseFragment.K9MailListener k9MailListener;

    private LightNoticeItemView lightNoticeItemView;

    /**
     * Assigned after the listeners are registered, but they only read it when fired, so it is set
     * by then.
     */
    private Activity mActivity;
    private AppGroup appGroup;
    private RelativeLayout nativeAppBackground;

    public AppItemView(Activity activity) {
        super(activity);
        // initView must run first, because registerListener attaches handlers to views that
        // inflation creates.
        initView();
        registerListener();
        initData();

        mActivity = activity;
    }

    private void registerListener() {

        removeButton.setOnClickListener(v -> {
            // Apps distributed in Enforce mode cannot be removed, so the dialog is never shown for
            // them.
            if (DistributeMode.Enforce.equals(app.mDistributeMode)){
                ToastUtil.showToast(mActivity.getString(R.string.app_is_enforce));
                return;
            }

            AtworkAlertDialog dialog = new AtworkAlertDialog(mActivity, AtworkAlertDialog.Type.SIMPLE);
            dialog.setTitleText(R.string.remove_app);
            dialog.setContent(R.string.remove_app_submit);
            dialog.setCancelable(true);
            dialog.setNegativeListener((AlertDialogCallbacks.AlertDialogCallback) v1 -> dialog.dismiss());
            dialog.setOnConfirmListener((AlertDialogCallbacks.AlertDialogCallback) v12 -> {

                if (app instanceof NativeApp) {
                    NativeApp nativeApp = (NativeApp) app;

                    //原生应用直接卸载就行
                    if (InstalledAppChecker.isAppInstalled(getContext(), nativeApp.mPackageName)) {
                        // The app is stored under its package name, the same value passed to
                        // uninstallApp. The return skips the server removal for an installed
                        // native app.
                        appRemoveListener.getUninstallingApps().put(nativeApp.mPackageName, nativeApp);
                        CommonUtils.uninstallApp(mActivity, nativeApp.mPackageName);
                        return;
                    }
                }

                // Any other app, including a native app that is not installed on this device, is
                // removed on the server for the current org as a one-element id list. It is
                // cleared locally only after the server reports success.
                List<String> appIds = new ArrayList<>();
                appIds.add(app.mAppId);

                new AppApi(mActivity).installOrRemoveApps(mActivity, AppSettings.getInstance().getCurrentOrgCode(mActivity), appIds,false, new AppApi.InstallOrRemoveCallback() {
                    @Override
                    public void onSuccess(InstallOrRemoveAppResponseJson interimToken) {
                        removeApp();
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        // On failure nothing local changes; the shared handler reports the error
                        // under the App module.
                        ErrorHandleUtil.handleError(ErrorHandleUtil.Module.App, errorCode, errorMsg);
                    }
                });

            });
            dialog.show();
        });

        setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The toggle is computed from this view's own editMode, and the listener is
                // expected to rebind views with the new mode. Returning true consumes the press,
                // so the plain click handler does not also fire.
                if (appRemoveListener != null) {
                    appRemoveListener.onEditModeChanged(!editMode);
                }
                return true;
            }
        });

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // In edit mode only the remove button reacts, so taps on the cell are ignored.
                if (editMode) {
                    return;
                }

                // A tap that ClickUtils counts as a fast click within its 500 ms window is
                // dropped, so a double tap cannot open the app twice.
                if(ClickUtils.isFastClick(500)){
                    return;
                }

                // An app that matches none of these types does nothing when tapped.
                if (app instanceof LightApp) {
                    ContactActions.openApp(mActivity, app);
                } else if (app instanceof LocalApp) {
                    openLocalApp();
                } else if (app instanceof NativeApp) {
                    openNativeApp();
                } else if (app instanceof ServiceApp) {
                    openServiceApp();
                } else if (app instanceof SystemApp) {
                    openSystemApp();
                }
            }
        });
    }

    private void openSystemApp() {
        SystemApp systemApp = (SystemApp)app;
        ContactActions.openApp(getContext(), systemApp);
    }

    private void openServiceApp() {
        SessionBuilder builder = SessionBuilder.create(SessionType.Service, app)
                .setOrgId(app.mOrgId);

        // The service session is fetched or created before the chat opens, so the chat screen can
        // find it under the app id.
        SessionManager.getInstance().getOrCreateSession(builder);

        Intent chatIntent = ChatDetailActivity.createIntent(getContext(), app.mAppId);
        chatIntent.putExtra("return_back", true);
        mActivity.startActivity(chatIntent);

        mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }


    /**
     * Chooses among four outcomes. A missing package name, or an app that is neither installed nor
     * downloadable, shows an error. An app that is not installed but has a download URL is
     * installed from an existing download or downloaded now. An installed app is launched.
     */
    private void openNativeApp() {
        NativeApp appItem = (NativeApp) app;

        if (StringUtils.isEmpty(appItem.mPackageName)) {
            ToastUtil.showToast("不正确的原生应用，未指定包名");
            return;
        }

        if (!AtworkApplication.getInstalledApps().contains(appItem.mPackageName) && StringUtils.isEmpty(appItem.mDownloadUrl)) {
            ToastUtil.showToast("未安装且未指定下载地址");
            return;
        }

        // By this point the previous check has already returned when the URL is empty, so this
        // branch covers every app that is not installed.
        if (!AtworkApplication.getInstalledApps().contains(appItem.mPackageName) && !StringUtils.isEmpty(appItem.mDownloadUrl)) {
            String downloads[] = KeyboardUtil.getDownloadedFileNames(mActivity);

            // The file earlier downloads are expected to produce is the app name plus ".apk"; for
            // an app named "Mail" that is "Mail.apk" in the user's download folder, and if it
            // exists it is installed instead of downloading again.
            String downloadPingUrl = appItem.mAppName + ".apk";
            if (downloads != null && Arrays.asList(downloads).contains(downloadPingUrl)) {

                String path = FileUtils.getInstance().getUserDownloadPath(LoginUserInfo.getInstance().getLoginUserUserName(mActivity));
                path += "/" + downloadPingUrl;

                CacheDownloader cacheDownloader = CacheDownloader.getInstance();
                cacheDownloader.loadFile(path, false, new CacheDownloader.CacheDownloaderCallback() {
                    @Override
                    public void onDownloaded(String path) {
                        ContactActions.installApk(getContext(), path);
                    }
                });

                return;
            }

            // mDownloadState 1 means a download is running, so a second tap during it is ignored;
            // the failure callback sets it back to 0.
            if (((NativeApp) app).mDownloadState == 1) {
                return;
            }

            final NativeAppDownloadManager nativeAppDownloadManager = NativeAppDownloadManager.getInstance();
            final NativeAppDownloadManager.DownloadAppInfo downAppInfo = new NativeAppDownloadManager.DownloadAppInfo(mActivity, appItem);

            ((NativeApp) app).mDownloadState = 1;
            downAppInfo.status = NativeAppDownloadManager.DownLoadStatus.STATUS_DOWNLOADING;
            // The download info is stored under the app id before the first refresh, so the
            // manager can find this download's status by that id.
            nativeAppDownloadManager.downloadAppInfoMap.put(appItem.mAppId, downAppInfo);
            //刷新状态
            nativeAppDownloadManager.refreshStatusView(getContext(), appItem, appContainer, nativeAppBackground, nativeAppStatus, nativeAppProgress);


            nativeAppDownloadManager.downloadApp(getContext(), appItem, downAppInfo, new MediaCenterNetManager.DownloadListener() {

                @Override
                public void onSuccess() {
                    downAppInfo.status = NativeAppDownloadManager.DownLoadStatus.STATUS_DOWNLOADED_NOT_INSTALL;
                    nativeAppDownloadManager.refreshStatusView(getContext(), appItem, appContainer, nativeAppBackground, nativeAppStatus, nativeAppProgress);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg, boolean expired) {
                    appItem.mDownloadState = 0;
                    downAppInfo.status = NativeAppDownloadManager.DownLoadStatus.STATUS_NOT_INSTALL;
                    nativeAppDownloadManager.refreshStatusView(getContext(), appItem, appContainer, nativeAppBackground, nativeAppStatus, nativeAppProgress);

                    // A -99 error code with no message still resets the state, but no toast is
                    // shown.
                    if (errorCode == -99 && errorMsg == null) {
                        return;
                    }
                    ToastUtil.showToast(getContext().getString(R.string.download_native_app_fail));
                }

                @Override
                public void onProgress(double progress) {
                    // The progress value is truncated to a whole number before it is shown.
                    nativeAppDownloadManager.refreshProgress(appItem.mAppId, nativeAppProgress, (long)progress, NativeAppDownloadManager.DownLoadStatus.STATUS_DOWNLOADING);
                }

                @Override
                public String getMsgId() {
                    // Returns the app id, which identifies this download to the download listener.
                    return appItem.mAppId;
                }
            });

            return;
        }

        ContactActions.launchNativeApp(getContext(), appItem.mPackageName, true, app);
    }

    private void openLocalApp() {
        // Local apps open only through the mail listener; without one, the tap does nothing. After
        // the hand-off, the unread count is cleared on the session keyed by the app id, if that
        // session exists.
        if (k9MailListener != null) {
            LocalApp localApp = (LocalApp) this.app;
            k9MailListener.onK9MailClick(localApp);
            Session session = SessionManager.getInstance().getSession(localApp.mAppId, null);
            if (session != null) {
                SessionManager.getInstance().clearSessionUnread(mActivity, session);
            }
        }
    }

    /**
     * Public so the owner can also remove an app locally. On success the listener is told which
     * group and app to drop, and the chat session keyed by the app id is then deleted; on failure
     * only a toast is shown.
     */
    public void removeApp() {
        AppSearchManager.getInstance().removeApp(app.mAppId, new AppSearchManager.RemoveResultCallback() {
            @Override
            public void onRemoveSuccess() {

                appRemoveListener.onAppRemoved(appGroup, app);

                //移除相关会话
                SessionManager.getInstance().removeSession(app.mAppId);
            }

            @Override
            public void onRemoveFail() {
                ToastUtil.showToast(getResources().getString(R.string.remove_app_fail));
            }
        });

    }

    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's views as children of this
        // RelativeLayout.
        View rootView = mInflater.inflate(R.layout.item_grid_apps_child, this);
        iconBackground = rootView.findViewById(R.id.v_icon_bg);
        appIcon = (ImageView) rootView.findViewById(R.id.app_icon);
        appName = (TextView) rootView.findViewById(R.id.app_name);
        removeButton = (ImageView) rootView.findViewById(R.id.app_remove);
        appContainer = (RelativeLayout) rootView.findViewById(R.id.app_container);
        nativeAppBackground = (RelativeLayout)rootView.findViewById(R.id.native_app_background);
        nativeAppProgress = (TextView) rootView.findViewById(R.id.native_app_progress);
        nativeAppStatus = (TextView) rootView.findViewById(R.id.native_app_status);
        lightNoticeItemView = (LightNoticeItemView) rootView.findViewById(R.id.app_item_view);
    }

    private void initData() {

    }

    public void setData(AppGroup appGroup, App appItem, boolean editmode) {

        // Must be computed before this.app is overwritten, since it compares the incoming app with
        // the one bound before. The result is passed to AppIconHelper at the end of the method.
        boolean isDifferentApp = isDifferentApp(appItem);

        this.editMode = editmode;
        this.app = appItem;
        this.appGroup = appGroup;
        appName.setText(appItem.mAppName);

        if (editmode) {
            removeButton.setVisibility(View.VISIBLE);//编辑模式，系统内置移除按钮
            lightNoticeItemView.setVisibility(View.GONE);
        } else {
            removeButton.setVisibility(View.GONE);
            //若非编辑状态的轻应用，则显示通知内容
            if (!(appItem instanceof LightApp)) {
                lightNoticeItemView.setVisibility(View.GONE);
            }
        }

        if (appItem instanceof NativeApp) {
            // The status view's tag is reset on every bind, so it always carries the id of the app
            // currently shown.
            nativeAppStatus.setTag(((NativeApp) appItem).mAppId);

            NativeAppDownloadManager.getInstance().refreshStatusView(getContext(), (NativeApp) appItem, appContainer, nativeAppBackground,  nativeAppStatus, nativeAppProgress);

        } else {
            // Non-native apps have no download state, so their download overlay is hidden.
            nativeAppBackground.setVisibility(GONE);
        }

        if (appItem instanceof LightApp) {
            //更新通知数据
            updateNotice(LightNoticeManager.getInstance().getNoticeInTab(MainHelper.getAppNoticeId(), appItem.mAppId));
        }

         AppIconHelper.setAppIcon(getContext(), appItem, appIcon, isDifferentApp);
    }

    private boolean isDifferentApp(App appItem) {
        // True on the first bind, when app is still null, or when equals reports a different app.
        if(app == null || !app.equals(appItem)) {
            return true;
        }

        return false;
    }

    /**
     * A null notice leaves the previous data in the view but hides it. Non-null data is applied,
     * and it is shown only outside edit mode.
     */
    private void updateNotice(@Nullable LightNoticeData lightNoticeData) {
        if (lightNoticeData != null) {
            lightNoticeItemView.setLightNoticeData(lightNoticeData);
        }

        if (!editMode && lightNoticeData != null) {
            lightNoticeItemView.setVisibility(View.VISIBLE);
        } else {
            lightNoticeItemView.setVisibility(View.GONE);
        }
    }

    public void setAppRemoveListener(AppRemoveListener appRemoveListener) {
        this.appRemoveListener = appRemoveListener;
    }


    public void setOnK9MailClickListener(BaseFragment.K9MailListener k9MailClickListener) {
        this.k9MailListener = k9MailClickListener;
    }
}
