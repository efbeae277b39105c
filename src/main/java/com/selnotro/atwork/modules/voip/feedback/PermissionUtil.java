/*
 * Checks through the support library whether the camera permission is granted, using the
 * application's base context so no Activity is needed.
 */
package com.selnotro.atwork.modules.voip.feedback;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.selnotro.atwork.AtworkApplication;

public class PermissionUtil {

    /**
     * Whether the app may use the camera.
     */
    public static boolean getCameraPermission() {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(AtworkApplication.baseContext, Manifest.permission.CAMERA);
    }
}
