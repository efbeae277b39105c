/*
 * Holds a discussion owner's user id and domain id. They can be filled from JSON, from a user
 * handle or from a contact, and are carried in parcels.
 */
package com.selnotro.atwork.infrastructure.model.discussion;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;

/**
 * 群主
 */
public class DiscussionOwner implements Parcelable {

    @SerializedName("user_id")
    public String mUserId;

    @SerializedName("domain_id")
    public String mDomainId;

    public DiscussionOwner() {
    }

    /** The owner in json ({"user_id": .., "domain_id": ..}); null for an empty or broken text. */
    public static DiscussionOwner parse(String json) {
        // Null or empty text gives null without calling Gson.
        if (null == json || json.isEmpty()) {
            return null;
        }
        try {
            return new com.google.gson.Gson().fromJson(json, DiscussionOwner.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public boolean isYouOwner(android.content.Context context) {
        // Compares ignoring case, and is false when mUserId is null.
        return null != mUserId && mUserId.equalsIgnoreCase(com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().getLoginUserId(context));
    }

    public void setByUserHandleInfo(UserHandleInfo userHandleInfo) {
        // Overwrites both ids, so a previous owner's domain cannot remain.
        this.mUserId = userHandleInfo.mUserId;
        this.mDomainId = userHandleInfo.mDomainId;
    }

    public void setByContact(ShowListItem contact) {
        // The contact's id serves as the user id; both fields are replaced.
        this.mUserId = contact.getId();
        this.mDomainId = contact.getDomainId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these two strings back in this same order.
        dest.writeString(this.mUserId);
        dest.writeString(this.mDomainId);
    }

    protected DiscussionOwner(Parcel in) {
        this.mUserId = in.readString();
        this.mDomainId = in.readString();
    }

    public static final Creator<DiscussionOwner> CREATOR = new Creator<DiscussionOwner>() {
        @Override
        public DiscussionOwner createFromParcel(Parcel source) {
            return new DiscussionOwner(source);
        }

        @Override
        public DiscussionOwner[] newArray(int size) {
            return new DiscussionOwner[size];
        }
    };
}
