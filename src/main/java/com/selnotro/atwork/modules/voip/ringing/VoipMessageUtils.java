/*
 * Helpers that read a VoIP post message against the login user and the meetings held by
 * MeetingManager. Predicates tell whether a USER-type meeting involves the login user or the
 * operator, and whether it is the SDK's current meeting. Other helpers save a failed meeting group
 * built from the message and fill in missing domain ids or the VoIP type from stored meeting data.
 * Each method reads message fields directly, so it needs a fully populated message.
 */
package com.selnotro.atwork.modules.voip.ringing;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.MeetingStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipCallInfo;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.newmessage.post.VoipPostMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.manager.MeetingManager;

public class VoipMessageUtils {


    public static boolean isLoginUserInvolved(Context context, VoipPostMessage message) {
        String userId = LoginUserInfo.getInstance().getLoginUserId(context);

        // True only for USER-type meetings whose creator id or meeting-info id equals the login
        // user id; for example, a login user who is neither creator nor meeting-info id gets
        // false.
        return MeetingInfo.Type.USER.equals(message.mMeetingInfo.type)
                && (message.mCreator.mUserId.equals(userId) || message.mMeetingInfo.mId.equals(userId));
    }

    /**
     * The same test as isLoginUserInvolved, with the operator's id in place of the login user's.
     */
    public static boolean isOperatorInvolved(VoipPostMessage message) {
        return MeetingInfo.Type.USER.equals(message.mMeetingInfo.type)
                && (message.mCreator.mUserId.equals(message.mOperator.mUserId) || message.mMeetingInfo.mId.equals(message.mOperator.mUserId));
    }

    /**
     * Each side is tested on its own, so with login user A as creator and operator B as the
     * meeting-info id, the result is true.
     */
    public static boolean isLoginUserOperating(Context context, VoipPostMessage message) {
        return isLoginUserInvolved(context, message) && isOperatorInvolved(message);
    }

    public static boolean isCurrentMeeting(VoipPostMessage message) {
        // Compares with the meeting id the VoIP SDK currently holds; mMeetingId must be non-null.
        return message.mMeetingId.equals(MeetingManager.getInstance().getVoipSdk().getMeetingId());
    }

    /**
     * Saves the group with status FAILED, the current time as its creation time and the message's
     * operator as its creator.
     */
    public static void createMeetingGroup(VoipPostMessage message, boolean notifyMembers) {
        VoipMeetingGroup group = new VoipMeetingGroup();
        group.members.addAll(message.mMemberList);
        group.createTime = System.currentTimeMillis();
        group.mCreator = message.mOperator;
        group.mMeetingId = message.mMeetingId;
        group.mMeetingInfo = message.mMeetingInfo;
        // mGateWay must be non-null here, while mMeetingInfo may be null and only guards the
        // avatar copy.
        group.mVoipType = message.mGateWay.mVoipType;
        if (message.mMeetingInfo != null) {
            group.mAvatar = message.mMeetingInfo.mAvatar;
        }
        group.mStatus = MeetingStatus.FAILED;  //失败状态
        group.notifyMembers = notifyMembers;
        MeetingManager.getInstance().saveMeetingGroup(group);
    }

    /**
     * The login user gets the login domain, a match on secondMember gets its domain, and any other
     * id gets firstMember's domain without being compared to it.
     */
    public static void resolveDomainFromInfo(Context context, VoipCallInfo voipCallInfo, UserHandleInfo userHandleInfo) {
        if (User.isLoginUser(context, userHandleInfo.mUserId)) {
            userHandleInfo.mDomainId = LoginUserInfo.getInstance().getLoginUserDomainId(context);
        } else {
            if (userHandleInfo.mUserId.equals(voipCallInfo.secondMember.mUserId)) {
                userHandleInfo.mDomainId = voipCallInfo.secondMember.mDomainId;
            } else {
                userHandleInfo.mDomainId = voipCallInfo.firstMember.mDomainId;
            }
        }

    }

    /**
     * Looks up the domain in this order: the login domain for the login user, then the member's
     * domain in the stored meeting group, then the message's mFromDomain.
     */
    public static void resolveDomainFromMeeting(Context context, VoipPostMessage voipPostMessage, UserHandleInfo userHandleInfo) {
        if (User.isLoginUser(context, userHandleInfo.mUserId)) {
            userHandleInfo.mDomainId = LoginUserInfo.getInstance().getLoginUserDomainId(context);
        } else {
            VoipMeetingGroup group = MeetingManager.getInstance().getMeetingGroup(voipPostMessage.mMeetingId);
            VoipMeetingMember meetingMember = null;
            if (group != null) {
                meetingMember = group.findMember(userHandleInfo.mUserId);
            }

            if (meetingMember != null) {
                userHandleInfo.mDomainId = meetingMember.mDomainId;
            } else {
                userHandleInfo.mDomainId = voipPostMessage.mFromDomain;
            }
        }
    }

    /**
     * Fills the type only while it is null; it stays null when no meeting group is stored for this
     * meeting id.
     */
    public static void fillVoipType(VoipPostMessage voipPostMessage) {
        if (voipPostMessage.mGateWay.mVoipType == null) {
            //消息缺少 mVoipType 时, 从本地会议组补全
            VoipMeetingGroup voipMeetingGroup = MeetingManager.getInstance().getMeetingGroup(voipPostMessage.mMeetingId);
            if (voipMeetingGroup != null) {
                voipPostMessage.mGateWay.mVoipType = voipMeetingGroup.mVoipType;
            }
        }
    }
}
