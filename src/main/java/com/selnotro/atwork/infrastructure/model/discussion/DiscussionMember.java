/*
 * Holds one member of a discussion as Gson reads it, and as Discussion parcels its member list
 * through CREATOR.
 */
package com.selnotro.atwork.infrastructure.model.discussion;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 群成员
 */
public class DiscussionMember implements Parcelable {

    @SerializedName("discussion_id")
    public String mDiscussionId;

    @SerializedName("user_id")
    public String mUserId;

    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("name")
    public String mName;

    public DiscussionMember() {
    }

    /**
     * Used when users are added locally; it leaves mName null.
     */
    public DiscussionMember(String discussionId, String userId, String domainId) {
        this.mDiscussionId = discussionId;
        this.mUserId = userId;
        this.mDomainId = domainId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes four strings in a fixed order that the Parcel constructor reads back the same
        // way. Changing one side alone shifts every later field.
        dest.writeString(this.mDiscussionId);
        dest.writeString(this.mUserId);
        dest.writeString(this.mDomainId);
        dest.writeString(this.mName);
    }

    protected DiscussionMember(Parcel in) {
        this.mDiscussionId = in.readString();
        this.mUserId = in.readString();
        this.mDomainId = in.readString();
        this.mName = in.readString();
    }

    /**
     * The Discussion parcel constructor passes this creator to createTypedArrayList to rebuild its
     * member list.
     */
    public static final Creator<DiscussionMember> CREATOR = new Creator<DiscussionMember>() {
        @Override
        public DiscussionMember createFromParcel(Parcel source) {
            return new DiscussionMember(source);
        }

        @Override
        public DiscussionMember[] newArray(int size) {
            return new DiscussionMember[size];
        }
    };
}
