/*
 * Hosts a CallFragment built from the intent's extras and reacts to its MeetingListener callbacks:
 * a recipient who answers joins the backend meeting, a finished call leaves it and closes the
 * screen, a picked quick reply goes to the peer as a chat text, and invite opens the select
 * screen. The lock, member-list, member-status, group and name callbacks are left empty.
 * ConferenceCallManager supplies the meeting id, info, type and members throughout.
 */
package com.selnotro.atwork.modules.voip.activity.qsy;

import android.os.Bundle;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.UserType;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.send.ChatMessageDispatcher;
import com.selnotro.atwork.manager.MeetingManager;
import com.selnotro.atwork.modules.voip.activity.CallActivity;
import com.selnotro.atwork.modules.voip.activity.VoipSelectModeActivity;
import com.selnotro.atwork.modules.voip.call.fragment.CallFragment;
import com.selnotro.atwork.modules.voip.conference.control.ConferenceCallManager;
import com.selnotro.atwork.modules.voip.meeting.listener.MeetingListener;
import com.selnotro.atwork.modules.voip.ringing.DurationFormatter;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The call screen of the QSY (Tang) engine, hosting CallFragment; as the meeting's listener it
 * leaves the meeting at the backend when the call finishes.
 */
public class QsyCallActivity extends CallActivity implements MeetingListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallFragment fragment = CallFragment.newInstance(this);
        // The extras are copied into a fresh Bundle so the fragment gets its own arguments; an
        // intent without extras gives an empty Bundle rather than null arguments.
        fragment.setArguments(null == getIntent().getExtras() ? new Bundle() : new Bundle(getIntent().getExtras()));
        fragment.setCallListener(this);
        DurationFormatter.startQsyCall(fragment);
        // Runs on every creation, a recreation included, and uses replace rather than add, so a
        // restored fragment in android.R.id.content is swapped for this new one instead of
        // stacking under it.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    /** The call went to the floating window. */
    @Override
    public void onMeetingStarted() {
        moveTaskToBack(true);
    }

    @Override
    public void onMeetingEnded() {
        finish();
    }

    @Override
    public void onMeetingLocked() {
    }

    @Override
    public void onMeetingUnlocked() {
    }

    @Override
    public void onMemberListChanged() {
    }

    @Override
    public void onMemberStatusChanged(String memberId, String status) {
    }

    @Override
    public void onMeetingGroupUpdated(VoipMeetingGroup group) {
    }

    /** The call finished: the login user leaves the meeting. */
    @Override
    public void onMeetingStatusCode(int code) {
        ConferenceCallManager manager = ConferenceCallManager.getInstance();
        // Passes null for the call info and leaves the manager's current meeting; a failed leave
        // is ignored, and the screen closes at once without waiting for the reply.
        MeetingManager.getInstance().leaveMeeting(this, manager.getMeetingInfo(), null, manager.getMeetingId(), new MeetingManager.SuccessCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
            }
        });
        finish();
    }

    /** A quick reply was picked: the call is declined with it, sent to the peer as a chat text. */
    @Override
    public void onMeetingErrorCode(int code) {
        // The code is used as an index into the quick replies, e.g. code 0 sends the first reply;
        // a code outside the array throws IndexOutOfBoundsException.
        String reply = getParticipantNames().get(code);
        VoipMeetingMember peer = ConferenceCallManager.getInstance().getPeerMember();
        if (null != peer) {
            // Sent as a user chat to the peer's id and domain, with the remaining arguments left
            // unset.
            TextChatMessage message = TextChatMessage.newSendTextMessage(this, reply, peer.mUserId, peer.mDomainId, ParticipantType.User, null, null, false, -1, -1, null);
            // Added to the session's messages before dispatch so it shows in the chat; with no
            // peer nothing is sent, but the toast below still shows the reply.
            SessionManager.getInstance().addMessageOnce(message, true);
            ChatMessageDispatcher.dispatch(SessionManager.getInstance().getSession(peer.mUserId, null), message);
        }
        ToastUtil.showToast(reply);
    }

    @Override
    public void onMeetingNameChanged(String name) {
    }

    /** Answered: the login user joins the meeting, then its conference with the join's key (the originator joined on creating it). */
    @Override
    public void onMeetingJoined() {
        ConferenceCallManager manager = ConferenceCallManager.getInstance();
        // Read before the asynchronous join so the callback can tell whether the same meeting is
        // still current.
        String meetingId = manager.getMeetingId();
        // Only a recipient joins here; with no self member, or as the originator, nothing happens.
        if (null == manager.getSelfMember() || UserType.Recipient != manager.getSelfMember().getUserType()) {
            return;
        }
        MeetingManager.joinMeeting(this, manager.getMeetingInfo(), meetingId, manager.getVoipType(), new MeetingManager.SuccessWithTokenCallback() {
            @Override
            public void onSuccess(String token) {
                // The token is applied only while still in a meeting with the same id; if the user
                // hung up or another call began while the join was pending, it is dropped.
                if (manager.isInMeeting() && meetingId.equals(manager.getMeetingId())) {
                    manager.onMeetingCreated(meetingId, token);
                }
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Voip, errorCode, errorMsg);
            }
        });
    }

    /** Invite was pressed. */
    @Override
    public void onMeetingLeft() {
        startActivity(VoipSelectModeActivity.newInviteIntent(this));
    }

    /** The quick replies. */
    @Override
    public ArrayList<String> getParticipantNames() {
        // A fresh list on each call, in the array's order, which onMeetingErrorCode indexes into.
        return new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.voip_quick_replies)));
    }

    @Override
    public ArrayList<String> getSpeakerNames() {
        // No speaker names and, below, no phone numbers are given by this screen; both lists are
        // empty.
        return new ArrayList<>();
    }

    @Override
    public void onMemberCountThreshold() {
        ToastUtil.showToastById(R.string.voip_peer_no_answer);
    }

    @Override
    public ArrayList<String> getPhoneNumberList() {
        return new ArrayList<>();
    }
}
