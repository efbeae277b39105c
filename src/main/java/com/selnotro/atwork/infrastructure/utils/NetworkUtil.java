/*
 * Reports the device's current connection from ConnectivityManager's active network, and whether
 * given hosts accept a TCP connection. getNetworkType reads the application's base context; the
 * other checks use the caller's context. A missing manager or an active network that is not
 * connected counts as no network in every check.
 */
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

    /**
     * Strings getNetworkType returns for "no connection", Wi-Fi and a mobile network of unknown or
     * unasked generation.
     */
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
        // Any other connected type, Ethernet for example, also reports MOBILE, as does a mobile
        // network when detailed is false.
        if (ConnectivityManager.TYPE_MOBILE != info.getType() || !detailed) {
            return MOBILE;
        }
        // The radio subtype decides the generation; subtypes not listed, such as
        // NETWORK_TYPE_UNKNOWN, report MOBILE.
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

    /**
     * Whether every route ("host" or "host:port", port 80 by default) answers a connect within a
     * second without the VPN; false for no routes.
     */
    public static boolean isRoutesReachable(android.content.Context context, java.util.List<String> routes) {
        if (null == routes || routes.isEmpty()) {
            return false;
        }
        for (String route : routes) {
            String[] parts = route.split("/")[0].split(":");
            try (java.net.Socket socket = new java.net.Socket()) {
                // The timeout is one second per connect, and routes are tried one after another,
                // so three reachable slow routes can take up to about three seconds. A non-numeric
                // port throws inside this try and so counts as unreachable.
                socket.connect(new java.net.InetSocketAddress(parts[0], 1 < parts.length ? Integer.parseInt(parts[1]) : 80), 1000);
            } catch (Exception e) {
                // The first failure ends the check; later routes are not tried. On the main thread
                // Android's default policy throws for network access, which lands here and returns
                // false.
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the device is on Wi-Fi.
     */
    public static boolean isWifiConnected(android.content.Context context) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = null == cm ? null : cm.getActiveNetworkInfo();
        // Both connected and of Wi-Fi type; a Wi-Fi network still connecting gives false.
        return null != info && info.isConnected() && android.net.ConnectivityManager.TYPE_WIFI == info.getType();
    }

    /**
     * Whether the device is on mobile data.
     */
    public static boolean isMobileNetwork(android.content.Context context) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = null == cm ? null : cm.getActiveNetworkInfo();
        return null != info && info.isConnected() && android.net.ConnectivityManager.TYPE_MOBILE == info.getType();
    }
}
