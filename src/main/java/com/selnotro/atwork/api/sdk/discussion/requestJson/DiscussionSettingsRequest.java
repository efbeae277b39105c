package com.selnotro.atwork.api.sdk.discussion.requestJson;

import com.google.gson.annotations.SerializedName;

/**
 * A discussion's settings: sent to update them, and parsed from the "result" of a settings query.
 */
public class DiscussionSettingsRequest {

    @SerializedName("sync_wechat")
    public boolean mSyncWeChat;

    @SerializedName("watermark_enable")
    public boolean mWatermarkEnable;

    /**
     * Only the owner may add members.
     */
    @SerializedName("only_owner_add")
    public boolean mOnlyOwnerAdd;

    /**
     * The login user's own settings of the conversation; absent in an update.
     */
    @SerializedName("conversation_settings")
    public ConversationSettings mConversationSettings;

    public static class ConversationSettings {

        /**
         * Do-not-disturb: messages arrive without notification.
         */
        @SerializedName("shield")
        public boolean mShield;
    }
}
