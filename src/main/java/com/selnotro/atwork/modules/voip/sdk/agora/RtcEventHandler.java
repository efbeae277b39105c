/*
 * Receives engine callbacks, posts each to the main thread, and there updates the matching member
 * or the call state held by VoipManager. Member changes go through setStatus or a direct field
 * write and then notify the meeting listener. Connection loss and interruption only change the
 * call state.
 */
package com.selnotro.atwork.modules.voip.sdk.agora;

import android.os.Handler;
import android.os.Looper;

import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.UserStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.manager.MeetingManager;
import com.selnotro.atwork.manager.VoipManager;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Turns the engine's events into the call's state and its members' states, on the main thread;
 * the call screen hears of each change through the meeting listener.
 */
public class RtcEventHandler extends IRtcEngineEventHandler {

    /**
     * Engine callbacks arrive on the engine's threads; posting to the main looper keeps every
     * member and state change on one thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        handler.post(() -> {
            // After its own join, only the host moves the call to Calling; the other side waits
            // for onUserJoined.
            setStatus(uid, UserStatus.UserStatus_Joined);
            VoipManager.getInstance().setAutoRejoin(true); // in the channel: the engine rejoins it by itself from now on
            if (VoipManager.getInstance().isHost()) {
                VoipManager.getInstance().setCallState(CallState.CallState_Calling);
            }
        });
    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        handler.post(() -> VoipManager.getInstance().setCallState(CallState.CallState_Calling));
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        handler.post(() -> {
            // Events for uids that map to no member change nothing. For a known member, its
            // pending leave timeout is cancelled first and the call then moves to Calling.
            if (setStatus(uid, UserStatus.UserStatus_Joined)) {
                MeetingManager.getInstance().getLeaveTimeoutTracker().cancel(uid);
                VoipManager.getInstance().setCallState(CallState.CallState_Calling);
            }
        });
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        // A member going offline is only marked Left; the call state is not changed here.
        handler.post(() -> setStatus(uid, UserStatus.UserStatus_Left));
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        handler.post(() -> {
            VoipMeetingMember member = VoipManager.getInstance().getMember(uid);
            if (null != member) {
                member.audioMuted = muted;
                refresh();
            }
        });
    }

    @Override
    public void onUserEnableVideo(int uid, boolean enabled) {
        handler.post(() -> {
            VoipMeetingMember member = VoipManager.getInstance().getMember(uid);
            if (null != member) {
                member.videoEnabled = enabled;
                refresh();
            }
        });
    }

    @Override
    public void onConnectionInterrupted() {
        handler.post(() -> VoipManager.getInstance().setCallState(CallState.CallState_Disconnected));
    }

    @Override
    public void onConnectionLost() {
        handler.post(() -> VoipManager.getInstance().setCallState(CallState.CallState_ReConnecting));
    }

    /**
     * Returns false, with nothing changed, when the uid belongs to no member; callers use that to
     * skip their follow-up steps.
     */
    private boolean setStatus(int uid, UserStatus status) {
        VoipMeetingMember member = VoipManager.getInstance().getMember(uid);
        if (null == member) {
            return false;
        }
        member.setUserStatus(status);
        refresh();
        return true;
    }

    private void refresh() {
        // With no listener set, the change stays on the member object only.
        if (null != VoipManager.getInstance().getMeetingListener()) {
            VoipManager.getInstance().getMeetingListener().onCallEnded();
        }
    }
}
