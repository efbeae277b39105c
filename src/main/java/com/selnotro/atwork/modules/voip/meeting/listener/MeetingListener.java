/*
 * Callback contract for meeting-level events such as start, end, lock, membership, name changes
 * and status or error codes. It also has getters through which the implementer supplies
 * participant, speaker and phone-number lists.
 */
package com.selnotro.atwork.modules.voip.meeting.listener;

import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;

import java.util.ArrayList;

public interface MeetingListener {
    void onMeetingStarted();
    void onMeetingEnded();
    void onMeetingLocked();
    void onMeetingUnlocked();
    void onMemberListChanged();
    void onMemberStatusChanged(String memberId, String status);
    void onMeetingGroupUpdated(VoipMeetingGroup group);
    void onMeetingStatusCode(int code);
    void onMeetingErrorCode(int code);
    void onMeetingNameChanged(String name);
    void onMeetingJoined();
    void onMeetingLeft();
    /**
     * Declared to return ArrayList rather than List, so callers may rely on that concrete type.
     */
    ArrayList<String> getParticipantNames();
    ArrayList<String> getSpeakerNames();
    /**
     * The phone-leg limit of the meeting is reached.
     */
    void onMemberCountThreshold();
    /**
     * The login user's phone numbers, for the switch-voice screen.
     */
    ArrayList<String> getPhoneNumberList();
}
