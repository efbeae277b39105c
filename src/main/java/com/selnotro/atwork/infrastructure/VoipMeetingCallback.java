/*
 * Declares what a VoIP meeting implementation must answer: lifecycle events such as creation, end
 * and call-state changes; member events for joins, departures, invitations, status and list
 * updates; and queries for the meeting id, group, host role and video state.
 */
package com.selnotro.atwork.infrastructure;

import android.support.annotation.NonNull;

import com.selnotro.atwork.infrastructure.model.voip.UserStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;

import java.util.ArrayList;
import java.util.List;

public interface VoipMeetingCallback {
    void endMeeting();

    /**
     * Implementations must return a list and never null, even when the meeting has no members.
     */
    @NonNull
    List<VoipMeetingMember> getMeetingMembers();

    boolean isInMeeting();

    void onCallStateChanged(int state);

    void onMeetingCreated(String meetingId, String token);

    void onMeetingGroupUpdated(VoipMeetingGroup group);

    void onMemberJoined(String id);

    void onMemberLeft(String id);

    void onMemberStatusChanged(@NonNull VoipMeetingMember member, UserStatus status);

    void onMembersInvited(List<String> memberIds);

    void onMembersUpdated(ArrayList<VoipMeetingMember> members);

    String getMeetingId();

    VoipMeetingGroup getMeetingGroup();

    boolean isHost();

    boolean isVideoEnabled();
}
