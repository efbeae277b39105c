/*
 * Callback contract for in-meeting events: local mute and video toggles, participants joining,
 * leaving or being muted, recording and desktop sharing, duration, attributes, call and phone
 * state, and the meeting closing.
 */
package com.selnotro.atwork.modules.voip.meeting.listener;

import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.PhoneState;

public interface MeetingControlListener {
    void onMuteChanged(boolean isMuted);
    /**
     * Overloaded by the two-argument onVideoChanged below, so an implementer must supply both;
     * this one carries only an on or off flag.
     */
    void onVideoChanged(boolean isVideo);
    void onParticipantChanged(String userId, String userName);
    void onRecordingStarted();
    void onRecordingStopped();
    void onShareStarted();
    void onShareStopped();
    void onMeetingDurationChanged(long duration);
    void onAttributeChanged(String name, Object value);
    void onPhoneStateChanged(PhoneState state);
    void onUserJoined(String userId);
    void onUserLeft(String userId);
    void onUserMuted(String userId);
    void onUserUnmuted(String userId);
    void onMeetingClosed();
    void onMeetingCallStateChanged(CallState state);
    /**
     * Unlike the void callbacks around it, this asks the implementer for a value, returned as a
     * plain Object.
     */
    Object getUserState(String userId);
    void onDesktopShared();
    void onDesktopViewerStopped();
    void onDesktopViewerStarted();
    /**
     * Speaker names arrive as one String rather than as a collection.
     */
    void onSpeakersChanged(String names);
    /**
     * A member's video surface is let go.
     */
    void onVideoChanged(String userId, Object surface);
}
