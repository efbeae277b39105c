package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;

import com.selnotro.atwork.infrastructure.utils.FileUtils;

/**
 * Where the login user's own files are kept.
 */
public class UserShareInfo {

    private static final UserShareInfo instance = new UserShareInfo();

    public static UserShareInfo getInstance() {
        return instance;
    }

    /**
     * The login user's folder.
     */
    public String getUserDir(Context context) {
        return FileUtils.getInstance().getUserDir(LoginUserInfo.getInstance().getLoginUserUserName(context));
    }
}
