/*
 * Keeps loose values of the login user in that user's own preference file. Each call looks up the
 * file name again from the current login user id, so values follow whoever is logged in at the
 * time of the call. String lists are stored as JSON text through Gson, and the last background
 * error is stored as a plain string. One shared instance is created on first use under sLock.
 */
package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnotro.atwork.infrastructure.utils.PreferenceUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loose values of the login user, in the user's own preference file.
 */
public class UserPrefs extends AppSettings {

    private static final String KEY_ERROR_MESSAGE = "LAST_ERROR_MESSAGE";

    private static UserPrefs instance = null;

    public static UserPrefs getInstance() {
        // Checking and creating under the lock means threads that call this at the same time on
        // first use still get one instance.
        synchronized (sLock) {
            if (instance == null) {
                instance = new UserPrefs();
            }
            return instance;
        }
    }

    private String spName(Context context) {
        // The name is worked out again on every call and never cached, so after a user switch the
        // next read or write goes to the new user's file.
        return getPersonalSpName(LoginUserInfo.getInstance().getLoginUserId(context));
    }

    /**
     * The list saved under key (as JSON); empty when none.
     */
    public List<String> getStringList(Context context, String key) {
        String json = PreferenceUtil.getString(context, spName(context), key, "");
        if (StringUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        // Gson turns the stored text "null" (what toJson writes for a null list) back into null,
        // and the next line turns that into an empty list.
        List<String> list = new Gson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
        return null == list ? new ArrayList<>() : list;
    }

    public void putStringList(Context context, String key, List<String> list) {
        PreferenceUtil.putString(context, spName(context), key, new Gson().toJson(list));
    }

    /**
     * Keeps the last error a background load reported.
     */
    public void saveErrorMessage(Context context, String errorMessage) {
        PreferenceUtil.putString(context, spName(context), KEY_ERROR_MESSAGE, errorMessage);
    }

    public String getErrorMessage(Context context) {
        return PreferenceUtil.getString(context, spName(context), KEY_ERROR_MESSAGE, "");
    }
}
