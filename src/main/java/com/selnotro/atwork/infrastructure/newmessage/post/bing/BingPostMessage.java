package com.selnotro.atwork.infrastructure.newmessage.post.bing;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 必应消息: an urgent message whose receivers confirm it. Its delivery id is its bing id; replies
 * to it are chat messages sent to the bing (to_type BING).
 */
public class BingPostMessage extends ChatPostMessage {

    @SerializedName("bing_id")
    public String mBingId;

    /** The organization of the discussion it was sent in. */
    @SerializedName("org_code")
    public String mOrgCode;

    /** The id of the message its voice was recorded under, the key of the voice file. */
    @SerializedName("original_message_id")
    public String mOriginalMessageId;

    @SerializedName("members")
    public List<BingMember> mMemberList = new ArrayList<>();

    @SerializedName("hyperlinks")
    public List<BingHyperlink> mLinkList = new ArrayList<>();

    @SerializedName("attachments")
    public List<BingAttachment> mAttachList = new ArrayList<>();

    /** The discussion it was sent to, or null when it went to single users. */
    public String getDiscussionId() {
        return ParticipantType.Discussion == mToType ? to : null;
    }

    /** Whether the logged-in user sent it or is one of its receivers. */
    public boolean isSelfInGroup(Context context) {
        String me = LoginUserInfo.getInstance().getLoginUserId(context);
        if (me.equals(from)) {
            return true;
        }
        if (null != mMemberList) {
            for (BingMember member : mMemberList) {
                if (me.equals(member.mUserId)) {
                    return true;
                }
            }
        }
        return false;
    }
}
