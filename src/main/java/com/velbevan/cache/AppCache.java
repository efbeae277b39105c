/*
 * Keeps recently used apps in memory by id, sized at a tenth of BaseCache.maxSize entries: for
 * example 3276 apps when the runtime may use 256 MB, since 32768 / 10 = 3276.
 */
package com.velbevan.cache;

import android.util.LruCache;

import com.selnotro.atwork.infrastructure.model.app.App;

import java.util.List;

/**
 * Apps in memory, keyed by App.mAppId.
 */
public class AppCache extends BaseCache {

    private static final AppCache instance = new AppCache();

    public static AppCache getInstance() {
        return instance;
    }

    private final LruCache<String, App> appCache;

    private AppCache() {
        appCache = new LruCache<>(maxSize / 10);
    }

    public App getApp(String appId) {
        if (appId == null) {
            return null;
        }
        return appCache.get(appId);
    }

    public void putApp(App app) {
        // Apps without an id cannot be keyed, so they are skipped, as are null entries passed
        // through putApps.
        if (app == null || app.mAppId == null) {
            return;
        }
        appCache.put(app.mAppId, app);
    }

    public void putApps(List<? extends App> apps) {
        if (apps == null) {
            return;
        }
        for (App app : apps) {
            putApp(app);
        }
    }
}
