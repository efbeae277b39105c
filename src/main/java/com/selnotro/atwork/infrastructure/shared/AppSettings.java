package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.OrganizationSettings;
import com.selnotro.atwork.infrastructure.utils.PreferenceUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The app's settings in shared preferences. What belongs to the device (user names used to log in,
 * the login status) is kept in one file; what belongs to a user is kept in that user's personal
 * file ({@link #getPersonalSpName(String)}), so a second account on the device has its own.
 */
public class AppSettings {

    protected static final Object sLock = new Object();

    private static final String SP_NAME = "SP_APP_SETTINGS";

    private static final String KEY_RECORDED_USERNAMES = "RECORDED_USERNAMES";
    private static final String KEY_LOGIN_STATUS = "LOGIN_STATUS";
    private static final String KEY_CURRENT_ORG_CODE = "CURRENT_ORG_CODE";
    private static final String KEY_LOCK_TIME = "LOCK_TIME";
    private static final String KEY_FIRST_LOGIN_STATE = "FIRST_LOGIN_STATE";
    private static final String KEY_CONTACT_VIEW_MODE = "CONTACT_VIEW_MODE";
    private static final String KEY_FAB_ITEM_COUNT = "FAB_ITEM_COUNT";
    private static final String KEY_CONTACT_GUIDE_COUNT = "CONTACT_GUIDE_COUNT";
    private static final String KEY_NEW_FRIEND_APPLIES = "NEW_FRIEND_APPLIES";
    private static final String KEY_DROPBOX_ROOT_PATH = "DROPBOX_ROOT_PATH_";
    private static final String KEY_ORG_SETTINGS = "ORGANIZATION_SETTINGS";
    private static final String KEY_CUSTOMIZATIONS = "CUSTOMIZATIONS";
    private static final String KEY_START_INTERVAL = "PUNCH_START_INTERVAL_";
    private static final String KEY_END_INTERVAL = "PUNCH_END_INTERVAL_";
    private static final String KEY_SIGNING_AGREEMENT = "SIGNING_AGREEMENT";
    private static final String KEY_AGREEMENT_SIGNED = "AGREEMENT_SIGNED";
    private static final String KEY_GESTURE_CODE = "GESTURE_CODE";
    private static final String KEY_CODE_LOCK_ENABLED = "CODE_LOCK_ENABLED";
    private static final String KEY_SPEAKER_MODE = "SPEAKER_MODE";
    private static final String KEY_WALLET_ACCOUNT = "WALLET_ACCOUNT";
    private static final String KEY_BING_LAST_DELIVERY_TIME = "BING_LAST_DELIVERY_TIME";
    private static final String KEY_BING_OFFLINE_SYNCED = "BING_OFFLINE_SYNCED";

    private static AppSettings instance = null;

    protected AppSettings() {
    }

    public static AppSettings getInstance() {
        synchronized (sLock) {
            if (instance == null) {
                instance = new AppSettings();
            }
            return instance;
        }
    }

    /**
     * The file of one user's settings.
     */
    protected String getPersonalSpName(String userId) {
        return "SP_PERSONAL_" + userId;
    }

    private String personalSp(Context context) {
        return getPersonalSpName(LoginUserInfo.getInstance().getLoginUserId(context));
    }

    ///////////////////////////////////////////////////////////////////////////
    // device
    ///////////////////////////////////////////////////////////////////////////

    public void recordUsername(Context context, String username) {
        Set<String> usernames = getRecordedUsernames(context);
        usernames.add(username);
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putStringSet(KEY_RECORDED_USERNAMES, usernames).apply();
    }

    /**
     * A copy of the recorded user names; empty when none.
     */
    public Set<String> getRecordedUsernames(Context context) {
        Set<String> usernames = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getStringSet(KEY_RECORDED_USERNAMES, null);
        return null == usernames ? new HashSet<>() : new HashSet<>(usernames);
    }

    /**
     * Marks that a user is logged in on the device.
     */
    public void markLoggedIn(Context context) {
        PreferenceUtil.putBoolean(context, SP_NAME, KEY_LOGIN_STATUS, true);
    }

    public boolean isLoggedIn(Context context) {
        return PreferenceUtil.getBoolean(context, SP_NAME, KEY_LOGIN_STATUS, false);
    }

    /**
     * Drops the login status; the recorded user names stay.
     */
    public void clear() {
        PreferenceUtil.remove(BaseApplication.baseContext, SP_NAME, KEY_LOGIN_STATUS);
    }

    ///////////////////////////////////////////////////////////////////////////
    // user
    ///////////////////////////////////////////////////////////////////////////

    public String getLoginUserId(Context context) {
        return LoginUserInfo.getInstance().getLoginUserId(context);
    }

    public void setCurrentOrgCode(Context context, String orgCode) {
        PreferenceUtil.putString(context, personalSp(context), KEY_CURRENT_ORG_CODE, orgCode);
    }

    /**
     * The organization the user works in; empty when none is chosen.
     */
    public String getCurrentOrgCode(Context context) {
        return PreferenceUtil.getString(context, personalSp(context), KEY_CURRENT_ORG_CODE, "");
    }

    /**
     * The current organization's id, which is its org code.
     */
    public String getCurrentOrgId(Context context) {
        return getCurrentOrgCode(context);
    }

    /**
     * The organization the user logged in to: the current one.
     */
    public String getLoginOrgCode(Context context) {
        return getCurrentOrgCode(context);
    }

    /**
     * The time the screen lock is due (epoch millis), for the given user or, when userId is null,
     * the login user.
     */
    public void setLockTime(Context context, long time, @Nullable String userId) {
        String spName = null == userId ? personalSp(context) : getPersonalSpName(userId);
        PreferenceUtil.putLong(context, spName, KEY_LOCK_TIME, time);
    }

    public long getLockTime(Context context) {
        return PreferenceUtil.getLong(context, personalSp(context), KEY_LOCK_TIME, -1);
    }

    /**
     * Which forced first-login step is pending: 0 the password change, 1 the gesture code, -1 none.
     */
    public void setFirstLoginState(Context context, int state) {
        PreferenceUtil.putInt(context, personalSp(context), KEY_FIRST_LOGIN_STATE, state);
    }

    public int getFirstLoginState(Context context) {
        return PreferenceUtil.getInt(context, personalSp(context), KEY_FIRST_LOGIN_STATE, -1);
    }

    public void saveGestureCode(Context context, String gestureCode) {
        PreferenceUtil.putString(context, personalSp(context), KEY_GESTURE_CODE, gestureCode);
    }

    public void setCodeLockEnabled(Context context, boolean enabled) {
        PreferenceUtil.putBoolean(context, personalSp(context), KEY_CODE_LOCK_ENABLED, enabled);
    }

    /**
     * The folder the app keeps its files in.
     */
    public String getBasePath(Context context) {
        java.io.File dir = context.getExternalFilesDir(null);
        return (null == dir ? context.getFilesDir() : dir).getAbsolutePath();
    }

    public String getGestureCode(Context context) {
        return PreferenceUtil.getString(context, personalSp(context), KEY_GESTURE_CODE, "");
    }

    public boolean isCodeLockEnabled(Context context) {
        return PreferenceUtil.getBoolean(context, personalSp(context), KEY_CODE_LOCK_ENABLED, false);
    }

    /**
     * The text size level, 0 (smallest) to 5; 1 by default.
     */
    public int getTextSizeLevel(Context context) {
        return PreferenceUtil.getInt(context, SP_NAME, "TEXT_SIZE_LEVEL", 1);
    }

    public void setTextSizeLevel(Context context, int level) {
        PreferenceUtil.putInt(context, SP_NAME, "TEXT_SIZE_LEVEL", level);
    }

    /**
     * 1 for the tiled contact page, 0 for the classic one.
     */
    public int getContactViewMode(Context context) {
        return PreferenceUtil.getInt(context, personalSp(context), KEY_CONTACT_VIEW_MODE, 0);
    }

    public void setContactViewMode(Context context, int mode) {
        PreferenceUtil.putInt(context, personalSp(context), KEY_CONTACT_VIEW_MODE, mode);
    }

    /**
     * How many times the contact page's guide (how to switch its view) has been shown.
     */
    public int getContactGuideCount(Context context) {
        return PreferenceUtil.getInt(context, personalSp(context), KEY_CONTACT_GUIDE_COUNT, 0);
    }

    public void setContactGuideCount(Context context, int count) {
        PreferenceUtil.putInt(context, personalSp(context), KEY_CONTACT_GUIDE_COUNT, count);
    }

    /**
     * A copy of the ids of the users whose friend requests wait for an answer; empty when none.
     */
    public Set<String> getNewFriendApplies(Context context) {
        Set<String> applies = context.getSharedPreferences(personalSp(context), Context.MODE_PRIVATE)
                .getStringSet(KEY_NEW_FRIEND_APPLIES, null);
        return null == applies ? new HashSet<>() : new HashSet<>(applies);
    }

    /**
     * One more user waits for an answer to a friend request.
     */
    public void newFriendApplyingIncOne(Context context, String userId) {
        Set<String> applies = getNewFriendApplies(context);
        applies.add(userId);
        context.getSharedPreferences(personalSp(context), Context.MODE_PRIVATE).edit()
                .putStringSet(KEY_NEW_FRIEND_APPLIES, applies).apply();
    }

    /**
     * The user's friend request has been answered.
     */
    public void newFriendApplyingDecOne(Context context, String userId) {
        Set<String> applies = getNewFriendApplies(context);
        applies.remove(userId);
        context.getSharedPreferences(personalSp(context), Context.MODE_PRIVATE).edit()
                .putStringSet(KEY_NEW_FRIEND_APPLIES, applies).apply();
    }

    /**
     * The folder a discussion's files are shown from; empty for the top.
     */
    public String getDropboxRootPath(Context context, String discussionId) {
        return PreferenceUtil.getString(context, personalSp(context), KEY_DROPBOX_ROOT_PATH + discussionId, "");
    }

    public void setSigningAgreement(Context context, boolean signing) {
        PreferenceUtil.putBoolean(context, personalSp(context), KEY_SIGNING_AGREEMENT, signing);
    }

    public boolean isSigningAgreement(Context context) {
        return PreferenceUtil.getBoolean(context, personalSp(context), KEY_SIGNING_AGREEMENT, false);
    }

    public void setAgreementSigned(Context context, boolean signed) {
        PreferenceUtil.putBoolean(context, personalSp(context), KEY_AGREEMENT_SIGNED, signed);
    }

    public boolean isAgreementSigned(Context context) {
        return PreferenceUtil.getBoolean(context, personalSp(context), KEY_AGREEMENT_SIGNED, false);
    }

    /**
     * The login user's wallet account as last fetched; null before the first fetch.
     */
    public com.selnotro.atwork.infrastructure.model.wallet.WalletAccount getWalletAccount(Context context) {
        String json = PreferenceUtil.getString(context, personalSp(context), KEY_WALLET_ACCOUNT, "");
        return json.isEmpty() ? null : new com.google.gson.Gson().fromJson(json, com.selnotro.atwork.infrastructure.model.wallet.WalletAccount.class);
    }

    public void setWalletAccount(Context context, com.selnotro.atwork.infrastructure.model.wallet.WalletAccount account) {
        PreferenceUtil.putString(context, personalSp(context), KEY_WALLET_ACCOUNT, null == account ? "" : new com.google.gson.Gson().toJson(account));
    }

    /**
     * Whether voice messages play through the loudspeaker (the default) rather than the earpiece.
     */
    public boolean isSpeakerMode(Context context) {
        return PreferenceUtil.getBoolean(context, personalSp(context), KEY_SPEAKER_MODE, true);
    }

    ///////////////////////////////////////////////////////////////////////////
    // organizations
    ///////////////////////////////////////////////////////////////////////////

    public void setOrganizationSettingsJson(Context context, String json) {
        PreferenceUtil.putString(context, personalSp(context), KEY_ORG_SETTINGS, json);
    }

    /**
     * The saved settings by org code; null when none were saved.
     */
    @Nullable
    public Map<String, OrganizationSettings> getOrganizationSettingsMap(Context context) {
        String json = PreferenceUtil.getString(context, personalSp(context), KEY_ORG_SETTINGS, "");
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, new TypeToken<Map<String, OrganizationSettings>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The same as {@link #getOrganizationSettingsMap(Context)}.
     */
    @Nullable
    public Map<String, OrganizationSettings> loadLocalOrgSettings(Context context) {
        return getOrganizationSettingsMap(context);
    }

    /**
     * The same as {@link #setOrganizationSettingsJson(Context, String)}.
     */
    public void saveOrgSettings(Context context, String json) {
        setOrganizationSettingsJson(context, json);
    }

    /**
     * Drops one organization's saved settings.
     */
    public void removeOrgSettings(Context context, String orgCode) {
        Map<String, OrganizationSettings> settingsMap = getOrganizationSettingsMap(context);
        if (null != settingsMap && settingsMap.containsKey(orgCode)) {
            settingsMap.remove(orgCode);
            setOrganizationSettingsJson(context, new Gson().toJson(settingsMap));
        }
    }

    public void saveCustomizations(Context context, Object customizations) {
        PreferenceUtil.putString(context, personalSp(context), KEY_CUSTOMIZATIONS, new Gson().toJson(customizations));
    }

    /**
     * When the organization's punch reminder starts, as the punch alarm takes it; -1 when not set.
     */
    public int getStartInterval(Context context, String orgCode) {
        return PreferenceUtil.getInt(context, personalSp(context), KEY_START_INTERVAL + orgCode, -1);
    }

    public void setStartInterval(Context context, String orgCode, int interval) {
        PreferenceUtil.putInt(context, personalSp(context), KEY_START_INTERVAL + orgCode, interval);
    }

    public void removeStartInterval(Context context, String orgCode) {
        PreferenceUtil.remove(context, personalSp(context), KEY_START_INTERVAL + orgCode);
    }

    /**
     * When the organization's punch reminder ends; -1 when not set.
     */
    public int getEndInterval(Context context, String orgCode) {
        return PreferenceUtil.getInt(context, personalSp(context), KEY_END_INTERVAL + orgCode, -1);
    }

    public void removeEndInterval(Context context, String orgCode) {
        PreferenceUtil.remove(context, personalSp(context), KEY_END_INTERVAL + orgCode);
    }

    /**
     * How many items the main screen's bottom pop menu holds.
     */
    public int getFabItemCount(Context context) {
        return PreferenceUtil.getInt(context, personalSp(context), KEY_FAB_ITEM_COUNT, 0);
    }

    public void setFabItemCount(Context context, int count) {
        PreferenceUtil.putInt(context, personalSp(context), KEY_FAB_ITEM_COUNT, count);
    }

    /**
     * Messages removed (burnt) on the user's devices: they go from this device too.
     */
    public void handleRemoveAck(Context context, java.util.List<String> deliveryIds) {
        com.velbevan.db.service.repository.MessageRepository.getInstance().removeMessages(deliveryIds);
    }

    private static final String KEY_PENDING_ACKS = "KEY_PENDING_ACKS";

    /** Keeps an ack not yet sent, by its delivery id, until it is sent or withdrawn. */
    public void addAckMessage(Context context, com.selnotro.atwork.infrastructure.newmessage.post.ack.AckPostMessage ack) {
        java.util.Map<String, String> acks = getPendingAcks(context);
        acks.put(ack.deliveryId, new com.google.gson.Gson().toJson(ack));
        PreferenceUtil.putString(context, personalSp(context), KEY_PENDING_ACKS, new com.google.gson.Gson().toJson(acks));
    }

    public void removeAckMessages(Context context, java.util.List<String> ackDeliveryIds) {
        java.util.Map<String, String> acks = getPendingAcks(context);
        acks.keySet().removeAll(ackDeliveryIds);
        PreferenceUtil.putString(context, personalSp(context), KEY_PENDING_ACKS, new com.google.gson.Gson().toJson(acks));
    }

    /** The acks kept and not yet sent. */
    public java.util.List<com.selnotro.atwork.infrastructure.newmessage.post.ack.AckPostMessage> getAckMessages(Context context) {
        java.util.List<com.selnotro.atwork.infrastructure.newmessage.post.ack.AckPostMessage> acks = new java.util.ArrayList<>();
        for (String json : getPendingAcks(context).values()) {
            acks.add(new com.google.gson.Gson().fromJson(json, com.selnotro.atwork.infrastructure.newmessage.post.ack.AckPostMessage.class));
        }
        return acks;
    }

    private java.util.Map<String, String> getPendingAcks(Context context) {
        java.util.Map<String, String> acks = new com.google.gson.Gson().fromJson(PreferenceUtil.getString(context, personalSp(context), KEY_PENDING_ACKS, "{}"),
                new com.google.gson.reflect.TypeToken<java.util.HashMap<String, String>>() {}.getType());
        return null == acks ? new java.util.HashMap<>() : acks;
    }

    /** The delivery time of the last bing message fetched while the user was away. */
    public long getBingLastDeliveryTime(Context context) {
        return PreferenceUtil.getLong(context, personalSp(context), KEY_BING_LAST_DELIVERY_TIME, -1);
    }

    public void setBingLastDeliveryTime(Context context, long deliveryTime) {
        PreferenceUtil.putLong(context, personalSp(context), KEY_BING_LAST_DELIVERY_TIME, deliveryTime);
    }

    /** Whether the bings sent while the user was away have all been fetched. */
    public boolean isBingOfflineSynced(Context context) {
        return PreferenceUtil.getBoolean(context, personalSp(context), KEY_BING_OFFLINE_SYNCED, false);
    }

    public void setBingOfflineSynced(Context context) {
        PreferenceUtil.putBoolean(context, personalSp(context), KEY_BING_OFFLINE_SYNCED, true);
    }
}
