package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;

import com.selnotro.atwork.infrastructure.utils.PreferenceUtil;

/**
 * Screen lock settings of the device, and the things the login pages remember with them: which
 * user names have logged in before and the soft keyboard's height. {@link #load(Context)} reads
 * the lock settings into memory.
 */
public class ScreenLockSettings {

    private static final String SP_NAME = "SP_SCREEN_LOCK_SETTINGS";

    private static final String KEY_LOCK_INTERVAL = "LOCK_INTERVAL";
    private static final String KEY_KEYBOARD_HEIGHT = "KEYBOARD_HEIGHT";
    private static final String KEY_LOGGED_IN_PREFIX = "LOGGED_IN_";

    private static boolean loaded = false;

    /**
     * Minutes in the background before the screen locks; 0 locks at once.
     */
    private static int lockInterval = 0;

    public static synchronized void load(Context context) {
        lockInterval = PreferenceUtil.getInt(context, SP_NAME, KEY_LOCK_INTERVAL, 0);
        loaded = true;
    }

    /**
     * 1 when the screen lock is on, 0 when off: the screen lock is the app's gesture lock.
     */
    public static int getLockStatus(Context context) {
        return AppSettings.getInstance().isCodeLockEnabled(context) ? 1 : 0;
    }

    /**
     * Whether a lock is pending: the screen is locked, waiting for the code.
     */
    public static boolean hasLockScreen(Context context) {
        return PreferenceUtil.getBoolean(context, SP_NAME, "LOCK_STATE", false);
    }

    /**
     * Whether the screen is locked now, waiting for the code.
     */
    public static void setLockState(Context context, boolean locked) {
        PreferenceUtil.putBoolean(context, SP_NAME, "LOCK_STATE", locked);
    }

    /**
     * The chosen language: -1 the system's, 0 simplified Chinese, 1 traditional Chinese, 2 English.
     */
    public static int getLanguageSetting(Context context) {
        return PreferenceUtil.getInt(context, SP_NAME, "LANGUAGE", -1);
    }

    public static void setLanguageSetting(Context context, int language) {
        PreferenceUtil.putInt(context, SP_NAME, "LANGUAGE", language);
    }

    public static int getLockInterval(Context context) {
        if (!loaded) {
            load(context);
        }
        return lockInterval;
    }

    /**
     * Whether the user name has logged in on this device before.
     */
    public static boolean hasLoggedIn(Context context, String username) {
        return PreferenceUtil.getBoolean(context, SP_NAME, KEY_LOGGED_IN_PREFIX + username, false);
    }

    public static void markLoggedIn(Context context, String username) {
        PreferenceUtil.putBoolean(context, SP_NAME, KEY_LOGGED_IN_PREFIX + username, true);
    }

    public static void saveKeyboardHeight(Context context, int height) {
        PreferenceUtil.putInt(context, SP_NAME, KEY_KEYBOARD_HEIGHT, height);
    }

    /**
     * The same as {@link #saveKeyboardHeight(Context, int)}.
     */
    public static void setKeyboardHeight(Context context, int height) {
        saveKeyboardHeight(context, height);
    }

    /**
     * The soft keyboard's height in pixels as last measured; 0 when never measured.
     */
    public static int getKeyboardHeight(Context context) {
        return PreferenceUtil.getInt(context, SP_NAME, KEY_KEYBOARD_HEIGHT, 0);
    }
}
