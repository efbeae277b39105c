package com.selnotro.atwork.modules.voip.ringing;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.voip.CallParams;
import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.CallType;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.support.VoipSdkType;
import com.selnotro.atwork.modules.voip.call.fragment.CallFragment;
import com.selnotro.atwork.modules.voip.conference.control.ConferenceCallManager;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.UserType;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.manager.MeetingManager;
import com.selnotro.atwork.manager.VoipManager;
import com.selnotro.atwork.manager.VoipNotificationManager;

import java.util.List;
import java.util.Locale;

/**
 * VoIP state as the chat screens ask for it, and the start of a call's screen.
 */
public class DurationFormatter {

    /**
     * Whether a VoIP meeting holds the audio now: the device is in communication (VoIP) mode.
     */
    public static boolean isVoipMeetingHandling() {
        AudioManager audioManager = (AudioManager) AtworkApplication.baseContext.getSystemService(Context.AUDIO_SERVICE);
        return null != audioManager && AudioManager.MODE_IN_COMMUNICATION == audioManager.getMode();
    }

    /** A QSY call set up by startCall, which its screen's CallFragment starts when the screen opens. */
    private static VoipMeetingMember qsySelf, qsyPeer;
    private static VoipMeetingGroup qsyGroup;

    /**
     * A call is set up: ringing, connecting or talking.
     */
    public static boolean isInCall() {
        return null != qsySelf || null != MeetingManager.getInstance().getVoipSdk() && MeetingManager.getInstance().getVoipSdk().isInMeeting();
    }

    /**
     * The call in progress is the meeting with this id.
     */
    public static boolean isMeetingActive(String meetingId) {
        return isInCall() && null != meetingId && null != MeetingManager.getInstance().getVoipSdk() && meetingId.equals(MeetingManager.getInstance().getVoipSdk().getMeetingId());
    }

    /**
     * Whether the members of the meeting are tracked until they answer: a meeting of more than two.
     */
    public static boolean shouldTrackMembers(MeetingInfo meetingInfo) {
        return null == meetingInfo || meetingInfo.isNotUserType();
    }

    public static boolean isBusyTipEnabled() {
        return true;
    }

    public static boolean isOvertimeAlertEnabled() {
        return true;
    }

    /**
     * 1:05 for 65 seconds, 1:01:05 from an hour on.
     */
    public static String formatDuration(long seconds) {
        if (3600 <= seconds) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Sets up the call with the login user as originator or recipient, the one other member as
     * peer of a call between two and the whole group otherwise, and opens its screen; the
     * recipient's phone rings. The channel is joined later, with the token of the join.
     */
    public static void startCall(Context context, MeetingInfo meetingInfo, VoipType voipType, boolean trackMembers,
                                 List<VoipMeetingMember> members, boolean originator, String gatewayId,
                                 String meetingId, String token, VoipMeetingMember inviter) {
        VoipMeetingMember self = null, peer = null;
        VoipMeetingGroup group = new VoipMeetingGroup();
        group.mMeetingId = meetingId;
        group.mMeetingInfo = meetingInfo;
        group.mVoipType = voipType;
        for (VoipMeetingMember member : members) {
            member.mMeetingId = meetingId;
            if (User.isLoginUser(context, member.mUserId)) {
                self = member;
                member.setUserType(originator ? UserType.Originator : UserType.Recipient);
            } else {
                peer = member;
                member.setUserType(null != inviter && member.mUserId.equals(inviter.mUserId) ? UserType.Originator : UserType.Recipient);
            }
            group.members.add(member);
        }
        group.mName = group.memberNames();
        if (null == self) {
            return;
        }
        boolean p2p = null != meetingInfo && !meetingInfo.isNotUserType() && 2 >= members.size();
        if (VoipSdkType.QSY == AppConfig2.voipSdkType) {
            qsySelf = self;
            qsyPeer = p2p ? peer : null;
            qsyGroup = group;
        } else {
            CallParams callParams = p2p ? new CallParams(self, peer, null) : new CallParams(self, null, group);
            VoipManager.getInstance().setupCall(meetingId, meetingInfo, voipType, callParams);
            if (originator) {
                VoipManager.getInstance().init(context);
            }
            VoipManager.getInstance().setCallState(CallState.CallState_Init);
        }
        Intent intent = new Intent();
        intent.putExtra("extra_voip_type", voipType);
        if (null != inviter) {
            intent.putExtra("extra_inviter", inviter);
        }
        context.startActivity(VoipNotificationManager.getInstance().getCallIntent(context, intent));
    }

    /**
     * The QSY call set up by startCall starts in the fragment of its screen, which shows the peer
     * of a call between two, or the group's name, while it rings.
     */
    public static void startQsyCall(CallFragment fragment) {
        if (null == qsySelf) {
            return;
        }
        int callType = CallType.CallType_Audio.value() | (VoipType.VIDEO == qsyGroup.mVoipType ? CallType.CallType_Video.value() : 0);
        if (null != qsyPeer) {
            fragment.onCallMemberUpdated(callType, qsySelf, qsyPeer);
        } else {
            fragment.onCallGroupUpdated(callType, qsySelf, qsyGroup);
        }
        qsySelf = null;
        ConferenceCallManager.getInstance().setupMeeting(qsyGroup.mMeetingId, qsyGroup.mMeetingInfo, qsyGroup.mVoipType); // after the start, which clears the last call's
    }

    /**
     * Tells the user that at most count members can be picked.
     */
    public static void showMaxSelectTip(Context context, int count) {
        com.selnotro.atwork.utils.ToastUtil.showFormattedToastById(com.selnotro.atwork.R.string.max_select_member_tip, count);
    }
}
