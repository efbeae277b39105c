package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

/**
 * Facts about the app and the device the app reports to the server.
 */
public class CommonUtils {

    private static final String SP_NAME = "SP_COMMON";

    private static final String KEY_DEVICE_ID = "DEVICE_ID";

    /**
     * What the mail screens are launched with: the package of the app's main and lock screens.
     */
    public static String getK9LaunchConfig(Context context) {
        return context.getPackageName();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The app's name as the launcher shows it.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Asks the system to uninstall the app of the package.
     */
    public static void uninstallApp(Context context, String packageName) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_DELETE, android.net.Uri.parse("package:" + packageName));
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The app's version name; empty when unknown.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return null == info || null == info.versionName ? "" : info.versionName;
    }

    /**
     * The app's version code; 0 when unknown.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return null == info ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The id of this installation: made at random on first use and kept on the device.
     */
    public static synchronized String getDeviceId(Context context) {
        String deviceId = PreferenceUtil.getString(context, SP_NAME, KEY_DEVICE_ID, "");
        if (StringUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            PreferenceUtil.putString(context, SP_NAME, KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    /**
     * The push channel the device token belongs to: "HUAWEI", "XIAOMI", or empty when neither
     * push service is used.
     */
    public static String getChannelId(Context context) {
        if (ClientUtils.isHmsPushEnabled()) {
            return "HUAWEI";
        }
        if (ClientUtils.isMiPushEnabled()) {
            return "XIAOMI";
        }
        return "";
    }

    /**
     * The device description sent with a login: maker, model and Android version.
     */
    public static String getLoginExtra(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
