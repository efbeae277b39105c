/*
 * Holds one call participant as Gson reads it from server JSON and as Android passes it between
 * components in a Parcel. writeToParcel first lets UserHandleInfo write its part and then appends
 * this class's fields in a fixed order. The Parcel constructor reads them back in that same order
 * after super(in), so a new field needs matching lines in both places. Enums travel as ordinals,
 * with -1 standing for null.
 */
package com.selnotro.atwork.infrastructure.model.voip;

import android.os.Parcel;

import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;

/**
 * 会议成员: a participant of a call and its state in it.
 */
public class VoipMeetingMember extends UserHandleInfo {

    public String mMeetingId;

    /**
     * Starts as not joined for members built in code, but a parcel written with a null status
     * reads back as null, not as this default.
     */
    public UserStatus mUserStatus = UserStatus.UserStatus_NotJoined;

    @com.google.gson.annotations.SerializedName("name")
    public String displayName;

    /**
     * The engine's numeric id of the member in the room.
     */
    @com.google.gson.annotations.SerializedName("uid")
    public int mUid;

    @com.google.gson.annotations.SerializedName("join_time")
    public long joinTime;

    @com.google.gson.annotations.SerializedName("leave_time")
    public long leaveTime;

    @com.google.gson.annotations.SerializedName("gateway")
    public GateWay mGateWay;

    /**
     * Defaults to Recipient; like the status, a null type survives a parcel round trip as null.
     */
    public UserType mUserType = UserType.Recipient;

    /**
     * "meeting" for a member that joins by the meeting's own line rather than by being called.
     */
    @com.google.gson.annotations.SerializedName("member_type")
    public String memberType;

    public boolean videoEnabled;

    public boolean audioMuted;

    /**
     * Returns the inherited user id, not the engine's numeric mUid.
     */
    public String getId() {
        return mUserId;
    }

    public int getUid() {
        return mUid;
    }

    public UserType getUserType() {
        return mUserType;
    }

    public void setUserType(UserType userType) {
        mUserType = userType;
    }

    public UserStatus getUserStatus() {
        return mUserStatus;
    }

    public void setUserStatus(UserStatus userStatus) {
        mUserStatus = userStatus;
    }

    public VoipMeetingMember() {
    }

    /**
     * Puts showName into both mShowName and displayName, so either name field reads the same.
     * mMeetingId, mUid, the times and mPhone keep their defaults (null or 0).
     */
    public VoipMeetingMember(String userId, String domainId, UserType userType, String showName, String avatar, UserStatus userStatus) {
        mUserId = userId;
        mDomainId = domainId;
        mUserType = userType;
        mShowName = showName;
        displayName = showName;
        mAvatar = avatar;
        mUserStatus = userStatus;
    }

    /**
     * The member's phone, for a call that reaches it by phone; empty when none.
     */
    @com.google.gson.annotations.SerializedName("phone")
    public String mPhone;

    public String getPhoneNumber() {
        return mPhone;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mMeetingId);
        // The reader indexes UserStatus.values() with this number, so writer and reader need the
        // same constants in the same order.
        dest.writeInt(this.mUserStatus == null ? -1 : this.mUserStatus.ordinal());
        dest.writeString(this.displayName);
        dest.writeInt(this.mUid);
        dest.writeLong(this.joinTime);
        dest.writeLong(this.leaveTime);
        // A null gateway is written and read back as null; the reader casts the result back to
        // GateWay.
        dest.writeSerializable(this.mGateWay);
        dest.writeInt(this.mUserType == null ? -1 : this.mUserType.ordinal());
        dest.writeString(this.memberType);
        // Each boolean takes one byte, 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte(this.videoEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.audioMuted ? (byte) 1 : (byte) 0);
        dest.writeString(this.mPhone);
    }

    /**
     * Used by CREATOR. Each read must match its write in type and position. For example, swapping
     * the joinTime and leaveTime reads would still succeed, because both are longs, but it would
     * silently swap the two values.
     */
    protected VoipMeetingMember(Parcel in) {
        super(in);
        this.mMeetingId = in.readString();
        int tmpUserStatus = in.readInt();
        this.mUserStatus = tmpUserStatus == -1 ? null : UserStatus.values()[tmpUserStatus];
        this.displayName = in.readString();
        this.mUid = in.readInt();
        this.joinTime = in.readLong();
        this.leaveTime = in.readLong();
        this.mGateWay = (GateWay) in.readSerializable();
        int tmpUserType = in.readInt();
        this.mUserType = tmpUserType == -1 ? null : UserType.values()[tmpUserType];
        this.memberType = in.readString();
        this.videoEnabled = in.readByte() != 0;
        this.audioMuted = in.readByte() != 0;
        this.mPhone = in.readString();
    }

    /**
     * Lets Android rebuild members and member arrays from a Parcel through the protected
     * constructor.
     */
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
