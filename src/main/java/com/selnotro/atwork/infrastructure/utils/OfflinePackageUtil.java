package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.app.LightApp;

import java.io.File;

/**
 * Where the offline packages of light apps are kept.
 */
public class OfflinePackageUtil {

    /**
     * The folder the light app's offline package is unpacked into, in the app's storage.
     */
    public static String getOfflinePath(Context context, LightApp lightApp) {
        File base = context.getExternalFilesDir(null);
        if (null == base) {
            base = context.getFilesDir();
        }
        return new File(new File(base, "offline"), lightApp.mAppId).getAbsolutePath();
    }
}
