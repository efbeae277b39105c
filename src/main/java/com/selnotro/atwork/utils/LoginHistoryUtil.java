package com.selnotro.atwork.utils;

import android.content.Context;
import android.text.TextUtils;

import com.selnotro.atwork.infrastructure.shared.AppSettings;

import java.util.Set;

/**
 * The user names that have been used to log in on this device, as AppSettings records them.
 */
public class LoginHistoryUtil {

    public static boolean isRecordedUsername(Context context, String username) {
        if (TextUtils.isEmpty(username)) {
            return false;
        }
        Set<String> usernames = AppSettings.getInstance().getRecordedUsernames(context);
        return null != usernames && usernames.contains(username);
    }
}
