/*
 * Parsed meeting answer of create and query, with helpers that turn it into model objects. isLegal
 * accepts it only when result and its id are present, and toVoipMeetingGroup reads result without
 * a check, so callers test isLegal first. getMembers stamps each member with the meeting id, and
 * toVoipMeetingGroup uses it to fill the group's members.
 */
package com.selnotro.atwork.api.sdk.voip.responseJson;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.voip.GateWay;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;

import java.util.ArrayList;
import java.util.List;

/**
 * A meeting as the backend gives it on create and query.
 */
public class CreateOrQueryMeetingResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public Meeting result;

    public static class Meeting {

        @SerializedName("id")
        public String mMeetingId;

        @SerializedName("meeting")
        public MeetingInfo mMeetingInfo;

        @SerializedName("gateway")
        public GateWay mGateWay;

        @SerializedName("creator")
        public VoipMeetingMember mCreator;

        @SerializedName("create_time")
        public long mCreateTime;

        /**
         * Starts empty; getMembers still checks for null.
         */
        @SerializedName("members")
        public List<VoipMeetingMember> mMembers = new ArrayList<>();
    }

    /**
     * The members, each with the meeting id.
     */
    public List<VoipMeetingMember> getMembers() {
        // Returns a new list but the same member objects, so the meeting id written here stays on
        // the parsed members; a missing result gives an empty list.
        List<VoipMeetingMember> members = new ArrayList<>();
        if (null != result && null != result.mMembers) {
            for (VoipMeetingMember member : result.mMembers) {
                member.mMeetingId = result.mMeetingId;
                members.add(member);
            }
        }
        return members;
    }

    public VoipMeetingGroup toVoipMeetingGroup(VoipType voipType) {
        VoipMeetingGroup group = new VoipMeetingGroup();
        group.mMeetingId = result.mMeetingId;
        // A missing meeting info becomes an empty MeetingInfo, so the avatar read below always has
        // an object to read from.
        group.mMeetingInfo = null != result.mMeetingInfo ? result.mMeetingInfo : new MeetingInfo();
        group.mVoipType = voipType;
        group.mCreator = result.mCreator;
        group.createTime = result.mCreateTime;
        // The start time is set to the creation time, as the answer carries no other time.
        group.mStartTime = result.mCreateTime;
        group.mAvatar = group.mMeetingInfo.mAvatar;
        group.members.addAll(getMembers());
        return group;
    }

    @Override
    public boolean isLegal() {
        return null != result && null != result.mMeetingId;
    }
}
