/*
 * Holds one group-call record, with meeting id, start time, creator, members and display fields,
 * and passes it between components as a Parcelable. members is a CopyOnWriteArrayList, so
 * findMember and memberNames iterate a snapshot and do not throw if another thread changes the
 * list meanwhile. Parcelling writes nine fields, from mMeetingId to mStatus, and reads them back
 * in the same order. createTime and notifyMembers are not parcelled and arrive as 0 and false.
 */
package com.selnotro.atwork.infrastructure.model.voip;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 群会议记录: a group call and its members. Sorts newest first by start time.
 */
public class VoipMeetingGroup implements Parcelable, Comparable<VoipMeetingGroup> {

    public String mMeetingId;

    public long mStartTime;

    /**
     * Starts empty rather than null, so both loops work on a freshly made group. The Parcel
     * constructor replaces it with a new list.
     */
    public CopyOnWriteArrayList<VoipMeetingMember> members = new CopyOnWriteArrayList<>();

    public long createTime;

    public VoipMeetingMember mCreator;

    public MeetingInfo mMeetingInfo;

    public VoipType mVoipType;

    public String mName;

    public String mAvatar;

    public MeetingStatus mStatus;

    /**
     * The members are told of the meeting when it is saved.
     */
    public boolean notifyMembers;

    /**
     * The member with the user id, or null.
     */
    public VoipMeetingMember findMember(String userId) {
        for (VoipMeetingMember member : members) {
            // A null userId matches no member, not even one whose id is null. If ids repeat, the
            // first match wins.
            if (null != userId && userId.equals(member.mUserId)) {
                return member;
            }
        }
        return null;
    }

    /**
     * Its members' names, as a meeting is named in the call history and on a group call's screen:
     * "Alice, Bob".
     */
    public String memberNames() {
        StringBuilder names = new StringBuilder();
        for (VoipMeetingMember member : members) {
            // displayName wins whenever it is non-null, even if empty, in which case a bare
            // separator is still added. A member with both names null is skipped, so Alice, an
            // unnamed member and Bob give "Alice, Bob".
            String name = null != member.displayName ? member.displayName : member.mShowName;
            if (null != name) {
                names.append(0 == names.length() ? "" : ", ").append(name);
            }
        }
        return names.toString();
    }

    public VoipMeetingGroup() {
    }

    @Override
    public int compareTo(@NonNull VoipMeetingGroup other) {
        // Putting the other group first in Long.compare sorts descending: starts 200 and 100 put
        // 200 first. Long.compare also avoids the overflow that subtraction could hit.
        return Long.compare(other.mStartTime, mStartTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mMeetingId);
        dest.writeLong(this.mStartTime);
        dest.writeTypedList(this.members);
        dest.writeParcelable(this.mCreator, flags);
        // writeValue tags each value with its kind, so a null mMeetingInfo, mVoipType or mStatus
        // comes back as null.
        dest.writeValue(this.mMeetingInfo);
        dest.writeValue(this.mVoipType);
        dest.writeString(this.mName);
        dest.writeString(this.mAvatar);
        dest.writeValue(this.mStatus);
    }

    protected VoipMeetingGroup(Parcel in) {
        this.mMeetingId = in.readString();
        this.mStartTime = in.readLong();
        // createTypedArrayList returns a plain ArrayList, so its contents are copied into a new
        // CopyOnWriteArrayList to keep the field's type.
        this.members = new CopyOnWriteArrayList<>(in.createTypedArrayList(VoipMeetingMember.CREATOR));
        // Uses VoipMeetingMember's class loader so that the creator, or null, is rebuilt as
        // writeParcelable stored it.
        this.mCreator = in.readParcelable(VoipMeetingMember.class.getClassLoader());
        this.mMeetingInfo = (MeetingInfo) in.readValue(MeetingInfo.class.getClassLoader());
        this.mVoipType = (VoipType) in.readValue(VoipType.class.getClassLoader());
        this.mName = in.readString();
        this.mAvatar = in.readString();
        this.mStatus = (MeetingStatus) in.readValue(MeetingStatus.class.getClassLoader());
    }

    public static final Creator<VoipMeetingGroup> CREATOR = new Creator<VoipMeetingGroup>() {
        @Override
        public VoipMeetingGroup createFromParcel(Parcel source) {
            return new VoipMeetingGroup(source);
        }

        @Override
        public VoipMeetingGroup[] newArray(int size) {
            return new VoipMeetingGroup[size];
        }
    };
}
