package com.selnotro.atwork.infrastructure.utils.storage;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.utils.PreferenceUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

import java.security.SecureRandom;

/**
 * Keys of the app's local storage.
 */
public class PathUtils {

    private static final String SP_NAME = "SP_STORAGE";

    private static final String KEY_DATABASE_KEY = "DATABASE_KEY";

    /**
     * The key the user databases are opened with: made at random on first use and kept on the
     * device, so the same key opens them again.
     */
    public static synchronized String getDatabaseKey() {
        String key = PreferenceUtil.getString(BaseApplication.baseContext, SP_NAME, KEY_DATABASE_KEY, "");
        if (StringUtils.isEmpty(key)) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            key = hex.toString();
            PreferenceUtil.putString(BaseApplication.baseContext, SP_NAME, KEY_DATABASE_KEY, key);
        }
        return key;
    }
}
