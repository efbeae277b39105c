/*
 * Describes a meeting target by id, organization, type and avatar. It is filled either by Gson
 * using the JSON field names or by fromMap from a map that Gson has already parsed. Only the type
 * and id are written to a Parcel, so the organization and avatar are null after unparcelling.
 */
package com.selnotro.atwork.infrastructure.model.voip;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

public class MeetingInfo implements Parcelable {

    @SerializedName("id")
    public String mId;

    @SerializedName("org_id")
    public String mOrgCode;


    @SerializedName("type")
    public Type type;


    @SerializedName("avatar")
    public String mAvatar;

    /**
     * 从 gson 解析出的 map 构建 MeetingInfo
     * */
    public static MeetingInfo fromMap(Object inviteeObj) {
        LinkedTreeMap<String, String> inviteeMap = (LinkedTreeMap<String, String>) inviteeObj;

        MeetingInfo meetingInfo = new MeetingInfo();
        meetingInfo.mId = inviteeMap.get("id");
        // Type.valueOf throws when the map has no "type" entry or has a name other than USER,
        // DISCUSSION or MULTI. The org_id entry is never copied here, so mOrgCode stays null.
        meetingInfo.type = Type.valueOf(inviteeMap.get("type"));
        meetingInfo.mAvatar = inviteeMap.get("avatar");
        return meetingInfo;
    }

    public boolean isNotUserType() {
        return this.type == null || !Type.USER.equals(this.type);
    }


    public MeetingInfo() {
    }

    public enum Type {
        USER, DISCUSSION, MULTI
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The value -1 stands for a null type, and any other value is the enum ordinal. Because of
        // this, reordering the Type constants changes which type a parcel reads back as.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.mId);
    }

    protected MeetingInfo(Parcel in) {
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
        this.mId = in.readString();
    }

    public static final Parcelable.Creator<MeetingInfo> CREATOR = new Parcelable.Creator<MeetingInfo>() {
        @Override
        public MeetingInfo createFromParcel(Parcel source) {
            return new MeetingInfo(source);
        }

        @Override
        public MeetingInfo[] newArray(int size) {
            return new MeetingInfo[size];
        }
    };
}
