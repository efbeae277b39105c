/*
 * Adds a show name, avatar and status to a UserHandle. It is filled by Gson, by
 * User.toUserHandleInfo, by buildFrom or from a Parcel. buildFrom finds the login user in a member
 * list or makes a bare entry for that user, and toUserIdList maps a list back to ids.
 * writeToParcel and the Parcel constructor share one order of five strings, with the two inherited
 * fields first.
 */
package com.selnotro.atwork.infrastructure.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户标识及展示信息 (名字, 头像, 状态), as sent for discussion members and call participants.
 */
public class UserHandleInfo extends UserHandle implements Parcelable {

    @SerializedName("show_name")
    public String mShowName;

    @SerializedName("avatar")
    public String mAvatar;

    @SerializedName("status")
    public String mStatus;

    public UserHandleInfo() {
    }

    /**
     * The login user's entry among users, or a new one for the login user.
     */
    public static UserHandleInfo buildFrom(android.content.Context context, List<UserHandleInfo> users) {
        // equals is called on this id, so a null login id throws NullPointerException. Entries
        // whose own id is null are simply passed over.
        String userId = com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().getLoginUserId(context);
        for (UserHandleInfo user : users) {
            if (userId.equals(user.mUserId)) {
                // Returns the list's own object, not a copy, so changes to it change the list
                // entry too.
                return user;
            }
        }
        // Only id and domain are set here. Show name, avatar and status stay null, and the new
        // entry is not added to users.
        UserHandleInfo user = new UserHandleInfo();
        user.mUserId = userId;
        user.mDomainId = com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().getLoginUserDomainId(context);
        return user;
    }

    /**
     * The user ids in list order; a null list gives an empty list.
     */
    public static List<String> toUserIdList(List<? extends UserHandleInfo> userHandleInfos) {
        List<String> userIds = new ArrayList<>();
        if (null == userHandleInfos) {
            return userIds;
        }
        // A null entry in the list throws NullPointerException. An entry with a null id adds null.
        for (UserHandleInfo userHandleInfo : userHandleInfos) {
            userIds.add(userHandleInfo.mUserId);
        }
        return userIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // mUserId and mDomainId belong to UserHandle, which does not implement Parcelable. They
        // are therefore written here, ahead of this class's own fields.
        dest.writeString(this.mUserId);
        dest.writeString(this.mDomainId);
        dest.writeString(this.mShowName);
        dest.writeString(this.mAvatar);
        dest.writeString(this.mStatus);
    }

    protected UserHandleInfo(Parcel in) {
        this.mUserId = in.readString();
        this.mDomainId = in.readString();
        this.mShowName = in.readString();
        this.mAvatar = in.readString();
        this.mStatus = in.readString();
    }

    public static final Creator<UserHandleInfo> CREATOR = new Creator<UserHandleInfo>() {
        @Override
        public UserHandleInfo createFromParcel(Parcel source) {
            return new UserHandleInfo(source);
        }

        @Override
        public UserHandleInfo[] newArray(int size) {
            return new UserHandleInfo[size];
        }
    };
}
