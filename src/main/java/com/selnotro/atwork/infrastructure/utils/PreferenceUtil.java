package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values of named shared preference files.
 */
public class PreferenceUtil {

    private static SharedPreferences sp(Context context, String spName) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String spName, String key, String value) {
        sp(context, spName).edit().putString(key, value).apply();
    }

    /**
     * Null when the key is absent.
     */
    public static String getString(Context context, String spName, String key) {
        return getString(context, spName, key, null);
    }

    public static String getString(Context context, String spName, String key, String defaultValue) {
        return sp(context, spName).getString(key, defaultValue);
    }

    public static void putBoolean(Context context, String spName, String key, boolean value) {
        sp(context, spName).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String spName, String key, boolean defaultValue) {
        return sp(context, spName).getBoolean(key, defaultValue);
    }

    public static void putInt(Context context, String spName, String key, int value) {
        sp(context, spName).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String spName, String key, int defaultValue) {
        return sp(context, spName).getInt(key, defaultValue);
    }

    public static void putLong(Context context, String spName, String key, long value) {
        sp(context, spName).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String spName, String key, long defaultValue) {
        return sp(context, spName).getLong(key, defaultValue);
    }

    public static void remove(Context context, String spName, String key) {
        sp(context, spName).edit().remove(key).apply();
    }

    /**
     * Removes every value of the file.
     */
    public static void clear(Context context, String spName) {
        sp(context, spName).edit().clear().apply();
    }
}
