package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.selnotro.atwork.infrastructure.BaseApplication;

/**
 * The kind of network the device is on.
 */
public class NetworkUtil {

    public static final String NONE = "NONE";
    public static final String WIFI = "WIFI";
    public static final String MOBILE = "MOBILE";

    /**
     * "WIFI", "NONE", or for a mobile network "MOBILE"; with detailed, the mobile generation
     * instead ("2G", "3G", "4G", "5G", or "MOBILE" when unknown).
     */
    public static String getNetworkType(boolean detailed) {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.baseContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null == cm ? null : cm.getActiveNetworkInfo();
        if (null == info || !info.isConnected()) {
            return NONE;
        }
        if (ConnectivityManager.TYPE_WIFI == info.getType()) {
            return WIFI;
        }
        if (ConnectivityManager.TYPE_MOBILE != info.getType() || !detailed) {
            return MOBILE;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return MOBILE;
        }
    }

    /**
     * Whether the device is connected to any network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null == cm ? null : cm.getActiveNetworkInfo();
        return null != info && info.isConnected();
    }
}
