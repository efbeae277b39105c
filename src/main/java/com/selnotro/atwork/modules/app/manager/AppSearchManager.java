package com.selnotro.atwork.modules.app.manager;

import android.os.Handler;
import android.os.Looper;

import com.velbevan.db.service.dao.AppDao;
import com.velbevan.threads.AppExecutors;
import com.selnotro.atwork.infrastructure.model.app.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The apps stored on the device, read and removed off the main thread; results come back on the
 * main thread.
 */
public class AppSearchManager {

    private static final AppSearchManager sInstance = new AppSearchManager();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static AppSearchManager getInstance() {
        return sInstance;
    }

    public interface OrgAppsCallback {
        void onLoaded(String orgId, List<App> apps);
    }

    public interface RemoveResultCallback {
        void onRemoveSuccess();

        /** The store could not remove the app. */
        default void onRemoveFail() {
        }
    }

    /**
     * The org's stored apps, both those the user can use and those the user administers.
     */
    public void loadOrgApps(final String orgCode, final OrgAppsCallback callback) {
        AppExecutors.getExecutor().execute(() -> {
            final List<App> apps = new ArrayList<>();
            List<? extends App> accessApps = AppDao.getInstance().getAccessApps(orgCode);
            if (null != accessApps) {
                apps.addAll(accessApps);
            }
            List<? extends App> adminApps = AppDao.getInstance().getAdminApps(orgCode);
            if (null != adminApps) {
                apps.addAll(adminApps);
            }
            mMainHandler.post(() -> callback.onLoaded(orgCode, apps));
        });
    }

    /**
     * Removes the app from the device's store; the callback, when given, runs afterwards.
     */
    public void removeApp(final String appId, final RemoveResultCallback callback) {
        AppExecutors.getExecutor().execute(() -> {
            boolean removed = AppDao.getInstance().deleteApps(Collections.singletonList(appId));
            if (null != callback) {
                mMainHandler.post(removed ? callback::onRemoveSuccess : callback::onRemoveFail);
            }
        });
    }

    public interface AppCallback {
        void onResult(App app);
    }

    /**
     * The stored app of the mail ("workplus_email_id"), null when the device has none; back on
     * the main thread.
     */
    public void queryEmailApp(final AppCallback callback) {
        AppExecutors.getExecutor().execute(() -> {
            final App app = AppDao.getInstance().getApp("workplus_email_id");
            mMainHandler.post(() -> callback.onResult(app));
        });
    }

    public interface AppSearchCallback {
        void onResult(String tag, List<App> apps);
    }

    /**
     * The current org's stored apps whose title holds the keyword, ignoring case; tag comes back
     * with them.
     */
    public void searchApps(final String tag, final String keyword, final AppSearchCallback callback) {
        final String orgCode = com.selnotro.atwork.infrastructure.shared.AppSettings.getInstance().getCurrentOrgCode(com.selnotro.atwork.AtworkApplication.baseContext);
        loadOrgApps(orgCode, (orgId, apps) -> {
            List<App> found = new ArrayList<>();
            String key = keyword.toLowerCase(java.util.Locale.getDefault());
            for (App app : apps) {
                if (null != app.getTitle() && app.getTitle().toLowerCase(java.util.Locale.getDefault()).contains(key)) {
                    found.add(app);
                }
            }
            callback.onResult(tag, found);
        });
    }
}
