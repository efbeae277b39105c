/*
 * Holds the data behind a discussion qrcode, filled by Gson and passed between Android components
 * as a Parcelable; the four ids are read through getters, while name and avatar are public fields.
 */
package com.selnotro.atwork.api.sdk.qrcode.responseModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * What a discussion qrcode carries: the discussion, the qrcode's own id, and the member who shared
 * it.
 */
public class WorkplusQrCodeInfo implements Parcelable {

    @SerializedName("qrcode_id")
    private String qrCodeId;

    @SerializedName("discussion_id")
    private String discussionId;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("domain_id")
    private String domainId;

    /** The discussion's name and avatar, shown before joining. */
    @SerializedName("name")
    public String name;

    @SerializedName("avatar")
    public String avatar;

    /**
     * No-argument constructor, which Gson uses to create the object before filling its fields.
     */
    public WorkplusQrCodeInfo() {
    }

    /**
     * Reads the six strings in exactly the order writeToParcel writes them; a field added to one
     * method must go in the same place in the other.
     */
    protected WorkplusQrCodeInfo(Parcel in) {
        qrCodeId = in.readString();
        discussionId = in.readString();
        userId = in.readString();
        domainId = in.readString();
        name = in.readString();
        avatar = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(qrCodeId);
        dest.writeString(discussionId);
        dest.writeString(userId);
        dest.writeString(domainId);
        dest.writeString(name);
        dest.writeString(avatar);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<WorkplusQrCodeInfo> CREATOR = new Creator<WorkplusQrCodeInfo>() {
        @Override
        public WorkplusQrCodeInfo createFromParcel(Parcel in) {
            return new WorkplusQrCodeInfo(in);
        }

        @Override
        public WorkplusQrCodeInfo[] newArray(int size) {
            return new WorkplusQrCodeInfo[size];
        }
    };

    public String getQrCodeId() {
        return qrCodeId;
    }

    public String getDiscussionId() {
        return discussionId;
    }

    public String getUserId() {
        return userId;
    }

    public String getDomainId() {
        return domainId;
    }
}
