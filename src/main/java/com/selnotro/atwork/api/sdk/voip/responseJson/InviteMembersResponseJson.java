/*
 * Gson fills the result list of an invite call. getInvitedMembers then unwraps each entry's member
 * and stamps it with the meeting id the caller passes in.
 */
package com.selnotro.atwork.api.sdk.voip.responseJson;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;

import java.util.ArrayList;
import java.util.List;

public class InviteMembersResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public List<InviteMemberItem> mMemberList = new ArrayList<>();

    public List<VoipMeetingMember> getInvitedMembers(String meetingId) {
        List<VoipMeetingMember> members = new ArrayList<>();
        for (InviteMemberItem item : mMemberList) {
            // The meeting id is set on the member object itself, and that same object is added
            // below, so the items in mMemberList see the change too.
            item.user.mMeetingId = meetingId;
            members.add(item.user);
        }
        return members;
    }
}
