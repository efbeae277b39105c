package com.selnotro.atwork.modules.voip.activity.agora;

import android.os.Bundle;

import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.MeetingStatus;
import com.selnotro.atwork.infrastructure.model.voip.UserType;
import com.selnotro.atwork.infrastructure.model.voip.VoipCallInfo;
import com.selnotro.atwork.manager.MeetingManager;
import com.selnotro.atwork.manager.VoipManager;
import com.selnotro.atwork.modules.voip.activity.CallActivity;
import com.selnotro.atwork.modules.voip.call.listener.CallStateListener;
import com.selnotro.atwork.modules.voip.fragment.AgoraCallFragment;
import com.selnotro.atwork.modules.chat.async.MeetingStatusUpdater;
import com.selnotro.atwork.modules.voip.ringing.RingPlayer;
import com.selnotro.atwork.utils.ErrorHandleUtil;

/**
 * The call screen of the Agora engine, hosting AgoraCallFragment. As the call's listener it takes
 * the user's answer, cancel, reject and hang-up to the backend's meeting endpoints.
 */
public class AgoraCallActivity extends CallActivity implements CallStateListener {

    private boolean reconnectEnabled = true;

    /** The call this screen shows, whose data it clears when it closes (a hang-up has let go of the listener by then); a later call's is not its own. */
    private VoipCallInfo call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VoipManager.getInstance().setCallListener(this);
        call = VoipManager.getInstance().getCallInfo();
        if (null == savedInstanceState) {
            AgoraCallFragment fragment = new AgoraCallFragment();
            Bundle args = null == getIntent().getExtras() ? new Bundle() : new Bundle(getIntent().getExtras());
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    public void setReconnectEnabled(boolean enabled) {
        reconnectEnabled = enabled;
    }

    public boolean isReconnectEnabled() {
        return reconnectEnabled;
    }

    /** Minimised: the call goes on behind. */
    @Override
    public void onCallRinging() {
        moveTaskToBack(true);
    }

    /**
     * Answered: the login user joins the meeting and then its channel. The caller's screen reports
     * her call here too; she joins as her call's start has it (VoipSelectModeActivity for a group,
     * VoipMessageHandler.handleMemberJoined once the callee of a call between two has joined).
     */
    @Override
    public void onCallConnected() {
        VoipCallInfo info = VoipManager.getInstance().getCallInfo();
        if (null == info || UserType.Originator == VoipManager.getInstance().getSelfMember().getUserType()) {
            return;
        }
        MeetingManager.joinMeeting(this, info.mMeetingInfo, info.callId, info.mVoipType, new MeetingManager.SuccessWithTokenCallback() {
            @Override
            public void onSuccess(String token) {
                if (VoipManager.getInstance().isInMeeting()) {
                    VoipManager.getInstance().onMeetingCreated(info.callId, token);
                }
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Voip, errorCode, errorMsg);
            }
        });
    }

    /** Answered: the ringing stops. */
    @Override
    public void onCallHeld() {
        RingPlayer.getInstance().stop();
    }

    /** The caller gave up before an answer: the meeting ends for everyone. */
    @Override
    public void onCallMuted() {
        VoipCallInfo info = VoipManager.getInstance().getCallInfo();
        if (null != info) {
            MeetingManager.endMeeting(this, info.mMeetingInfo, info.callId, successOnly());
        }
        finish();
    }

    @Override
    public void onCallHungUp() {
        onCallStatusCode(0);
    }

    /** The callee refused: the login user leaves the meeting unanswered. */
    @Override
    public void onCallFailed() {
        leave(MeetingStatus.FAILED);
    }

    /** The call ended after it connected. */
    @Override
    public void onCallStatusCode(int code) {
        leave(MeetingStatus.SUCCESS);
    }

    @Override
    public void onInviteMembers() {
        startActivity(com.selnotro.atwork.modules.voip.activity.VoipSelectModeActivity.newInviteIntent(this));
    }

    private void leave(MeetingStatus status) {
        VoipCallInfo info = VoipManager.getInstance().getCallInfo();
        if (null != info) {
            MeetingStatusUpdater.getInstance().updateMeetingStatus(info.callId, status, info.time * 1000);
            MeetingManager.getInstance().leaveMeeting(this, info.mMeetingInfo, info, info.callId, successOnly());
        }
        finish();
    }

    private MeetingManager.SuccessCallback successOnly() {
        return new MeetingManager.SuccessCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Voip, errorCode, errorMsg);
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && null != call && VoipManager.getInstance().getCallInfo() == call) {
            if (CallState.CallState_Ended != MeetingManager.getInstance().getCallState()) {
                VoipManager.getInstance().endMeeting();
            }
            VoipManager.getInstance().clearData();
        }
    }
}
