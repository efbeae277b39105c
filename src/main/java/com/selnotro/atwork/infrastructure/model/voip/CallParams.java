/*
 * Holds the people in a voice call, either two individual members or a group, and carries them
 * between Android components as a Parcelable. The group field decides the kind of call: when it is
 * set, isGroupCall is true and getParticipants uses the group's members, and otherwise it uses the
 * two members.
 */
package com.selnotro.atwork.infrastructure.model.voip;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;

import java.util.ArrayList;
import java.util.List;

public class CallParams implements Parcelable {

    public VoipMeetingMember firstMember = null;
    public VoipMeetingMember secondMember = null;
    public VoipMeetingGroup group = null;

    public CallParams() {
        firstMember = null;
        secondMember = null;
        group = null;
    }

    public CallParams(VoipMeetingMember firstMember, VoipMeetingMember secondMember, VoipMeetingGroup group) {
        this.firstMember = firstMember;
        this.secondMember = secondMember;
        this.group = group;
    }

    public boolean isGroupCall() {
        return group != null;
    }

    /**
     * Each call builds a new list, so adding to or removing from it leaves group.members
     * unchanged. With no group, both members are added even when null, so the list always has two
     * entries.
     */
    public List<UserHandleInfo> getParticipants() {
        List<UserHandleInfo> participants = new ArrayList<>();

        if(group != null) {
            participants.addAll(group.members);
        } else {
            participants.add(firstMember);
            participants.add(secondMember);
        }

        return participants;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.firstMember, flags);
        dest.writeParcelable(this.secondMember, flags);
        dest.writeParcelable(this.group, flags);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them: first member, second member, then
     * group. If either side is reordered, the values land in the wrong fields.
     */
    protected CallParams(Parcel in) {
        this.firstMember = in.readParcelable(VoipMeetingMember.class.getClassLoader());
        this.secondMember = in.readParcelable(VoipMeetingMember.class.getClassLoader());
        this.group = in.readParcelable(VoipMeetingGroup.class.getClassLoader());
    }

    public static final Parcelable.Creator<CallParams> CREATOR = new Parcelable.Creator<CallParams>() {
        @Override
        public CallParams createFromParcel(Parcel source) {
            return new CallParams(source);
        }

        @Override
        public CallParams[] newArray(int size) {
            return new CallParams[size];
        }
    };
}
