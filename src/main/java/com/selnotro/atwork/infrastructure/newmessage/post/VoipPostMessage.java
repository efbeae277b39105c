/*
 * Carries one meeting event as Gson reads it. mOperation says what happened, mOperator who did it,
 * mCreator who created the meeting, and mMemberList holds the members. read is transient, so JSON
 * and Java serialization skip it, and a decoded post starts as Unread from its initialiser.
 * membersContainsMe checks whether the login user is among the listed members.
 */
package com.selnotro.atwork.infrastructure.newmessage.post;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.voip.GateWay;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音/视频通话消息: what happened to a meeting (created, a member invited, joined, left ...), who
 * did it, and the meeting's members.
 */
public class VoipPostMessage extends PostTypeMessage {

    public enum Operation {
        CREATED, MEMBER_INVITED, MEMBER_JOINED, MEMBER_LEAVED, MEMBER_REJECTED, MEMBER_BUSY, ENDED
    }

    @SerializedName("operation")
    public Operation mOperation;

    @SerializedName("meeting_id")
    public String mMeetingId;

    @SerializedName("meeting")
    public MeetingInfo mMeetingInfo;

    @SerializedName("gateway")
    public GateWay mGateWay;

    @SerializedName("creator")
    public VoipMeetingMember mCreator;

    @SerializedName("operator")
    public VoipMeetingMember mOperator;

    /**
     * Whether the user has seen the post; kept on the device only.
     */
    public transient com.selnotro.atwork.infrastructure.newmessage.ReadStatus read = com.selnotro.atwork.infrastructure.newmessage.ReadStatus.Unread;

    /**
     * Starts empty so a post built in code never holds a null list; JSON can still replace it,
     * which is why membersContainsMe checks for null.
     */
    @SerializedName("members")
    public List<VoipMeetingMember> mMemberList = new ArrayList<>();

    /**
     * Returns true at the first member whose mUserId User.isLoginUser accepts. It returns false
     * for a null or empty list. Only the user id is passed, not the domain.
     */
    public boolean membersContainsMe(Context context) {
        if (null != mMemberList) {
            for (VoipMeetingMember member : mMemberList) {
                if (User.isLoginUser(context, member.mUserId)) {
                    return true;
                }
            }
        }
        return false;
    }
}
