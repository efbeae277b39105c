/*
 * Holds the login user's identity fields. getPassword is the only accessor; every other field is
 * read directly.
 */
package com.selnotro.atwork.infrastructure.model.user;

/**
 * 当前登录用户的基本信息, as LoginUserInfo keeps it in preferences.
 */
public class BasicUserInfo {

    public String mUserId;

    public String mDomainId;

    public String mUsername;

    public String mName;

    public String mAvatar;

    public String mPassword;

    public String getPassword() {
        return mPassword;
    }
}
