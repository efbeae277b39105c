package com.selnotro.atwork.utils;

import android.content.Context;
import android.os.Build;

public class DeviceInfoUtils {

    /**
     * The phone's system name as users know it, to tell them where its settings are.
     */
    public static String getRomName(Context context) {
        return Build.MANUFACTURER;
    }

    /**
     * The device's id, as the app reports it to the servers.
     */
    public static String getDeviceId(Context context) {
        return com.selnotro.atwork.infrastructure.utils.CommonUtils.getDeviceId(context);
    }
}
