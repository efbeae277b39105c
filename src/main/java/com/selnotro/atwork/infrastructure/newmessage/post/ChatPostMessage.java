package com.selnotro.atwork.infrastructure.newmessage.post;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;

/**
 * 聊天消息
 */
public class ChatPostMessage extends PostTypeMessage implements Comparable<ChatPostMessage> {

    /**
     * The sender's name as the sender's client put it in.
     */
    @SerializedName("my_name")
    public String mMyName;

    /**
     * The sender's name in the discussion, for discussion messages.
     */
    @SerializedName("my_name_in_discussion")
    public String mMyNameInDiscussion;

    /**
     * The discussion's name, for discussion messages.
     */
    @SerializedName("conversation_name")
    public String mConversationName;

    /**
     * 阅后即焚
     */
    @SerializedName("burn")
    public boolean mBurn;

    /**
     * When a read burn message is destroyed (epoch millis); 0 while not yet read.
     */
    @SerializedName("burn_expired_time")
    public long mBurnExpiredTime;

    /**
     * 紧急消息
     */
    @SerializedName("emergency")
    public boolean mEmergency;

    /**
     * 隐藏: hidden by a hide event.
     */
    @SerializedName("hide")
    public boolean mHide;

    /**
     * 消息体类型: "TEXT", "IMAGE", "FILE", "VOICE", "Bing_Confirm" ...
     */
    @SerializedName("body_type")
    public String mBodyType;

    /** The organisation the message was sent in. */
    @SerializedName("org_id")
    public String mOrgId;

    /** The sender's avatar as the sender's client put it in. */
    @SerializedName("my_avatar")
    public String mMyAvatar;

    /** Where the message came from (an app's name), shown as a tag beside it; empty for none. */
    @SerializedName("source")
    public String source;

    /** Seconds a burn message stays readable once opened. */
    @SerializedName("read_time")
    public int mReadTime;

    @SerializedName("emergency_info")
    public EmergencyInfo mEmergencyInfo;

    public transient ChatSendType chatSendType;

    public transient ChatEnvironment chatEnvironment = ChatEnvironment.CHAT;

    /** The merged forward a message is shown in, in ChatEnvironment.MULTIPART. */
    public transient com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage parentMultipartChatMessage;

    /** Ticked in the chat's select mode. */
    public transient boolean select;

    public ReadStatus read = ReadStatus.Unread;

    public void setChatStatus(ChatStatus chatStatus) {
        this.chatStatus = chatStatus;
    }

    public int getReadTime() {
        return mReadTime;
    }

    /** Makes the message a new send of fromUser's, shown as sending. */
    protected void initSend(com.selnotro.atwork.infrastructure.model.user.User fromUser, String to, ParticipantType fromType, ParticipantType toType, String toDomain,
                            String bodyType, String orgId, String conversationName, boolean burn, int readTime, int emergencyLevel) {
        deliveryId = java.util.UUID.randomUUID().toString();
        deliveryTime = System.currentTimeMillis();
        from = fromUser.mUserId;
        mFromDomain = fromUser.mDomainId;
        mFromType = fromType;
        mMyName = fromUser.getShowName();
        mMyAvatar = fromUser.mAvatar;
        this.to = to;
        mToDomain = toDomain;
        mToType = toType;
        mBodyType = bodyType;
        mOrgId = orgId;
        mConversationName = conversationName;
        mBurn = burn;
        mReadTime = Math.max(readTime, 0);
        mEmergency = 0 < emergencyLevel;
        chatSendType = ChatSendType.SENDER;
        chatStatus = ChatStatus.Sending;
        read = ReadStatus.AbsolutelyRead;
    }

    public boolean isEmergencyConfirmed() {
        return null != mEmergencyInfo && mEmergencyInfo.mConfirmed;
    }

    public void setEmergencyConfirm() {
        if (null == mEmergencyInfo) {
            mEmergencyInfo = new EmergencyInfo();
        }
        mEmergencyInfo.mConfirmed = true;
    }

    /** The text a search matches against: the sender's and the discussion's names. */
    public String getSearchAbleString() {
        return (null == mMyName ? "" : mMyName) + " " + (null == mConversationName ? "" : mConversationName);
    }

    /** 紧急消息的应急预案 and whether the receiver confirmed it. */
    public static class EmergencyInfo implements java.io.Serializable {
        @SerializedName("plan_id")
        public String mPlanId;

        @SerializedName("confirmed")
        public boolean mConfirmed;
    }

    public boolean isBurn() {
        return mBurn;
    }

    public boolean isExpired() {
        return 0 < mBurnExpiredTime && mBurnExpiredTime <= System.currentTimeMillis();
    }

    public boolean isEmergency() {
        return mEmergency;
    }

    public boolean isHide() {
        return mHide;
    }

    public boolean isUndo() {
        return ChatStatus.UnDo == chatStatus;
    }

    /**
     * The message as one line of its session (a notification, a merged forward's preview): its
     * kind in the app's words ("[Image]", "[Voice]" ...; a burn message tells only that one came);
     * a text gives its words, a file its name too.
     */
    public String getSessionShowTitle() {
        android.content.Context context = com.selnotro.atwork.infrastructure.BaseApplication.baseContext;
        if (isBurn()) {
            return context.getString(com.selnotro.atwork.R.string.session_txt_receive_new_msg);
        }
        int label;
        switch (null == mBodyType ? "" : mBodyType.toUpperCase(java.util.Locale.US)) {
            case "IMAGE": label = com.selnotro.atwork.R.string.bing_pop_label_img; break;
            case "VOICE": label = com.selnotro.atwork.R.string.bing_pop_label_voice; break;
            case "FILE": label = com.selnotro.atwork.R.string.bing_pop_label_attachment; break;
            case "MICRO_VIDEO": label = com.selnotro.atwork.R.string.session_label_video; break;
            case "RED_ENVELOPE": label = com.selnotro.atwork.R.string.session_label_red_envelope; break;
            case "VOIP": label = com.selnotro.atwork.R.string.session_label_call; break;
            case "MULTIPART": label = com.selnotro.atwork.R.string.session_label_multipart; break;
            case "ARTICLE": label = com.selnotro.atwork.R.string.session_label_article; break;
            case "SHARE": label = com.selnotro.atwork.R.string.session_label_link; break;
            default: label = com.selnotro.atwork.R.string.session_txt_receive_new_msg; break;
        }
        return context.getString(label);
    }

    /**
     * Messages order by delivery time, the earliest first.
     */
    @Override
    public int compareTo(ChatPostMessage other) {
        return Long.compare(deliveryTime, other.deliveryTime);
    }
}
