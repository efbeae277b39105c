package com.selnotro.atwork.infrastructure.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logcat shortcuts for debugging output. Like {@link Logger}, nothing is written while
 * {@link Logger#logDisabled} is set; logError also goes to Logger's file.
 */
public class LogUtil {

    private static final String DEFAULT_TAG = "LogUtil";

    private static final String BLOCK_LINE = "════════════════════════════════════════";

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (Logger.logDisabled) {
            return;
        }
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable throwable) {
        if (Logger.logDisabled) {
            return;
        }
        Log.e(tag, String.valueOf(msg), throwable);
    }

    public static void i(String tag, String msg) {
        if (Logger.logDisabled) {
            return;
        }
        Log.i(tag, String.valueOf(msg));
    }

    public static void logError(String msg) {
        logError(DEFAULT_TAG, msg);
    }

    /**
     * An error that is also kept in the log file.
     */
    public static void logError(String tag, String msg) {
        Logger.error(tag, msg);
    }

    /**
     * A rule line above a group of log lines that belong together.
     */
    public static void beginBlock(String tag) {
        e(tag, "╔" + BLOCK_LINE);
    }

    /**
     * A rule line below a group of log lines that belong together.
     */
    public static void endBlock(String tag) {
        e(tag, "╚" + BLOCK_LINE);
    }

    /**
     * JSON indented for reading; text that is not a JSON object or array comes back unchanged.
     */
    public static String formatJson(String json) {
        if (null == json) {
            return null;
        }
        String trimmed = json.trim();
        try {
            if (trimmed.startsWith("{")) {
                return new JSONObject(trimmed).toString(4);
            }
            if (trimmed.startsWith("[")) {
                return new JSONArray(trimmed).toString(4);
            }
        } catch (JSONException e) {
            return json;
        }
        return json;
    }
}
