package com.selnotro.atwork.infrastructure.model.voip;

import android.os.Parcel;

import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;

/**
 * 会议成员: a participant of a call and its state in it.
 */
public class VoipMeetingMember extends UserHandleInfo {

    public String mMeetingId;

    public UserStatus mUserStatus = UserStatus.UserStatus_NotJoined;

    public VoipMeetingMember() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mMeetingId);
        dest.writeInt(this.mUserStatus == null ? -1 : this.mUserStatus.ordinal());
    }

    protected VoipMeetingMember(Parcel in) {
        super(in);
        this.mMeetingId = in.readString();
        int tmpUserStatus = in.readInt();
        this.mUserStatus = tmpUserStatus == -1 ? null : UserStatus.values()[tmpUserStatus];
    }

    public static final Creator<VoipMeetingMember> CREATOR = new Creator<VoipMeetingMember>() {
        @Override
        public VoipMeetingMember createFromParcel(Parcel source) {
            return new VoipMeetingMember(source);
        }

        @Override
        public VoipMeetingMember[] newArray(int size) {
            return new VoipMeetingMember[size];
        }
    };
}
