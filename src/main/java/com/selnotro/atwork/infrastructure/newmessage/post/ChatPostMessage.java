package com.selnotro.atwork.infrastructure.newmessage.post;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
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

    public ChatStatus chatStatus = ChatStatus.Not_Send;

    public ReadStatus read = ReadStatus.Unread;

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
     * The title of the message's session in a notification: the discussion's name for a
     * discussion message, else the sender's name.
     */
    public String getSessionShowTitle() {
        if (ParticipantType.Discussion == mToType) {
            return mConversationName;
        }
        return mMyName;
    }

    /**
     * Messages order by delivery time, the earliest first.
     */
    @Override
    public int compareTo(ChatPostMessage other) {
        return Long.compare(deliveryTime, other.deliveryTime);
    }
}
