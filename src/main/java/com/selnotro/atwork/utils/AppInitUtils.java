package com.selnotro.atwork.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * The app's one-time data set-up, done once per installed version: the working directories the
 * app writes into are created, then the version is recorded.
 */
public class AppInitUtils {

    private static final String SP_FILE = "app_init";

    private static final String KEY_INITIALIZED_VERSION = "initialized_version";

    public static boolean isInitialized(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        return getVersionCode(context) == sp.getLong(KEY_INITIALIZED_VERSION, -1L);
    }

    /**
     * Slow (file system work): call it off the main thread.
     */
    public static void initialize(Context context) {
        makeDir(context.getFilesDir());
        makeDir(context.getCacheDir());
        makeDir(context.getExternalFilesDir(null));
        makeDir(context.getExternalCacheDir());

        context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE)
                .edit()
                .putLong(KEY_INITIALIZED_VERSION, getVersionCode(context))
                .commit();
    }

    private static void makeDir(File dir) {
        if (null != dir && !dir.exists()) {
            dir.mkdirs();
        }
    }

    @SuppressWarnings("deprecation")
    private static long getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }
}
