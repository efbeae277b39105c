package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.user.BasicUserInfo;
import com.selnotro.atwork.infrastructure.model.user.LoginToken;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.infrastructure.utils.PreferenceUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

/**
 * The logged-in user's login, kept in shared preferences: the token the server gave, the basic
 * user info, the IM endpoint, the password (when the app keeps it) and the state of the first
 * syncs after login.
 */
public class LoginUserInfo {

    private static final String SP_NAME = "SP_LOGIN_USER_INFO";

    private static final String KEY_LOGIN_TOKEN = "LOGIN_TOKEN";
    private static final String KEY_ENDPOINT = "ENDPOINT";
    private static final String KEY_USER_ID = "USER_ID";
    private static final String KEY_DOMAIN_ID = "DOMAIN_ID";
    private static final String KEY_REAL_USER_NAME = "REAL_USER_NAME";
    private static final String KEY_USER_NAME = "USER_NAME";
    private static final String KEY_NAME = "NAME";
    private static final String KEY_AVATAR = "AVATAR";
    private static final String KEY_PASSWORD = "PASSWORD";
    private static final String KEY_LOGIN_TIME = "LOGIN_TIME";
    private static final String KEY_ORG_SYNC = "ORGANIZATION_SYNC_STATUS";
    private static final String KEY_DISCUSSION_SYNC = "DISCUSSION_SYNC_STATUS";
    private static final String KEY_STAR_CONTACT_SYNC = "STAR_CONTACT_SYNC_STATUS";
    private static final String KEY_WECHAT_PREFIX = "WECHAT_CONVERSATION_";

    private static final LoginUserInfo instance = new LoginUserInfo();

    /**
     * When the code lock was last passed (epoch millis); kept in memory only, so a new process
     * asks for the code again.
     */
    public long mLastCodeLockTime = 0;

    /**
     * Set once the user has just turned the code lock on, in this process.
     */
    public boolean mIsInitOpenCodeLock = false;

    public static LoginUserInfo getInstance() {
        return instance;
    }

    /**
     * The IM endpoint the server assigned at login.
     */
    public static class EndPoint {

        @SerializedName("endpoint_id")
        public String endpointId;

        /**
         * Seed of the IM message key: the AES key is its MD5 digest.
         */
        @SerializedName("key_seed")
        public String keySeed;
    }

    ///////////////////////////////////////////////////////////////////////////
    // token and endpoint
    ///////////////////////////////////////////////////////////////////////////

    public void setLoginToken(Context context, LoginToken loginToken) {
        PreferenceUtil.putString(context, SP_NAME, KEY_LOGIN_TOKEN, JsonUtil.toJson(loginToken));
    }

    /**
     * Null when no user is logged in.
     */
    @Nullable
    public LoginToken getLoginToken(Context context) {
        String json = PreferenceUtil.getString(context, SP_NAME, KEY_LOGIN_TOKEN);
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        return JsonUtil.fromJson(json, LoginToken.class);
    }

    /**
     * The access token of the login, empty when no user is logged in.
     */
    public String getLoginUserAccessToken(Context context) {
        LoginToken loginToken = getLoginToken(context);
        if (null == loginToken || null == loginToken.mAccessToken) {
            return "";
        }
        return loginToken.mAccessToken;
    }

    public boolean isLogin(Context context) {
        return !StringUtils.isEmpty(getLoginUserAccessToken(context));
    }

    public void setEndPoint(Context context, EndPoint endPoint) {
        PreferenceUtil.putString(context, SP_NAME, KEY_ENDPOINT, JsonUtil.toJson(endPoint));
    }

    /**
     * Null when no endpoint was saved.
     */
    @Nullable
    public EndPoint getEndPoint(Context context) {
        String json = PreferenceUtil.getString(context, SP_NAME, KEY_ENDPOINT);
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        return JsonUtil.fromJson(json, EndPoint.class);
    }

    ///////////////////////////////////////////////////////////////////////////
    // user
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Saves who is logged in. A null realUserName (the account as typed at login) keeps the saved
     * one.
     */
    public void setLoginUserBasic(Context context, String userId, String domainId, @Nullable String realUserName,
                                  String username, String name, String avatar) {
        PreferenceUtil.putString(context, SP_NAME, KEY_USER_ID, userId);
        PreferenceUtil.putString(context, SP_NAME, KEY_DOMAIN_ID, domainId);
        if (null != realUserName) {
            PreferenceUtil.putString(context, SP_NAME, KEY_REAL_USER_NAME, realUserName);
        }
        PreferenceUtil.putString(context, SP_NAME, KEY_USER_NAME, username);
        PreferenceUtil.putString(context, SP_NAME, KEY_NAME, name);
        PreferenceUtil.putString(context, SP_NAME, KEY_AVATAR, avatar);
    }

    public BasicUserInfo getLoginUserBasic(Context context) {
        BasicUserInfo basicUserInfo = new BasicUserInfo();
        basicUserInfo.mUserId = getLoginUserId(context);
        basicUserInfo.mDomainId = PreferenceUtil.getString(context, SP_NAME, KEY_DOMAIN_ID, "");
        basicUserInfo.mUsername = getLoginUserUserName(context);
        basicUserInfo.mName = PreferenceUtil.getString(context, SP_NAME, KEY_NAME, "");
        basicUserInfo.mAvatar = PreferenceUtil.getString(context, SP_NAME, KEY_AVATAR, "");
        basicUserInfo.mPassword = PreferenceUtil.getString(context, SP_NAME, KEY_PASSWORD, "");
        return basicUserInfo;
    }

    public String getLoginUserId(Context context) {
        return PreferenceUtil.getString(context, SP_NAME, KEY_USER_ID, "");
    }

    public String getLoginUserDomainId(Context context) {
        return getLoginUserBasic(context).mDomainId;
    }

    public String getLoginUserUserName(Context context) {
        return PreferenceUtil.getString(context, SP_NAME, KEY_USER_NAME, "");
    }

    /**
     * The account as the user typed it at login.
     */
    public String getLoginUserRealUserName(Context context) {
        return PreferenceUtil.getString(context, SP_NAME, KEY_REAL_USER_NAME, "");
    }

    public void setLoginUserPw(Context context, String password) {
        PreferenceUtil.putString(context, SP_NAME, KEY_PASSWORD, password);
    }

    public String getLoginSecret(Context context) {
        return PreferenceUtil.getString(context, SP_NAME, KEY_PASSWORD, "");
    }

    /**
     * Whether the user wants the VPN on.
     */
    public void setVpnShouldOpen(Context context, boolean shouldOpen) {
        PreferenceUtil.putBoolean(context, SP_NAME, "vpn_should_open", shouldOpen);
    }

    public boolean getVpnShouldOpen(Context context) {
        return PreferenceUtil.getBoolean(context, SP_NAME, "vpn_should_open", false);
    }

    public void setLoginTime(Context context, long loginTime) {
        PreferenceUtil.putLong(context, SP_NAME, KEY_LOGIN_TIME, loginTime);
    }

    public long getLoginTime(Context context) {
        return PreferenceUtil.getLong(context, SP_NAME, KEY_LOGIN_TIME, -1);
    }

    ///////////////////////////////////////////////////////////////////////////
    // first syncs after login
    ///////////////////////////////////////////////////////////////////////////

    public void setOrganizationSyncStatus(Context context, boolean synced) {
        PreferenceUtil.putBoolean(context, SP_NAME, KEY_ORG_SYNC, synced);
    }

    public boolean isOrganizationSyncStatus(Context context) {
        return PreferenceUtil.getBoolean(context, SP_NAME, KEY_ORG_SYNC, false);
    }

    public void setDiscussionSyncStatus(Context context, boolean synced) {
        PreferenceUtil.putBoolean(context, SP_NAME, KEY_DISCUSSION_SYNC, synced);
    }

    public void setStarContactSyncStatus(Context context, boolean synced) {
        PreferenceUtil.putBoolean(context, SP_NAME, KEY_STAR_CONTACT_SYNC, synced);
    }

    /**
     * Which of the first syncs (discussions, star contacts, organizations) are done.
     */
    public SearchResult getLoginSyncStatus(Context context) {
        SearchResult status = new SearchResult();
        status.discussionResult = PreferenceUtil.getBoolean(context, SP_NAME, KEY_DISCUSSION_SYNC, false);
        status.starContactResult = PreferenceUtil.getBoolean(context, SP_NAME, KEY_STAR_CONTACT_SYNC, false);
        status.organizationResult = isOrganizationSyncStatus(context);
        return status;
    }

    ///////////////////////////////////////////////////////////////////////////
    // per chat
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Whether the chat's messages are synced to WeChat.
     */
    public void setWeChatConversationSettings(Context context, String chatId, boolean sync) {
        PreferenceUtil.putBoolean(context, SP_NAME, KEY_WECHAT_PREFIX + chatId, sync);
    }

    public boolean getWeChatConversationSettings(Context context, String chatId) {
        return PreferenceUtil.getBoolean(context, SP_NAME, KEY_WECHAT_PREFIX + chatId, false);
    }

    ///////////////////////////////////////////////////////////////////////////
    // clearing
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Ends the session but keeps who logged in: the token, endpoint and password go.
     */
    public void clearLoginSession(Context context) {
        PreferenceUtil.remove(context, SP_NAME, KEY_LOGIN_TOKEN);
        PreferenceUtil.remove(context, SP_NAME, KEY_ENDPOINT);
        PreferenceUtil.remove(context, SP_NAME, KEY_PASSWORD);
        mLastCodeLockTime = 0;
    }

    /**
     * Forgets the login entirely.
     */
    public void clear(Context context) {
        PreferenceUtil.clear(context, SP_NAME);
        mLastCodeLockTime = 0;
    }
}
