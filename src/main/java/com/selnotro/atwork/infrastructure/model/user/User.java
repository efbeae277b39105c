/*
 * Represents a contact as Gson maps it from the server and feeds it to shared list views through
 * ShowListItem, where both titles resolve through getShowName. Static helpers turn user lists into
 * id lists or UserHandleInfo lists, and ask LoginUserInfo and OrgRelationshipDao about the login
 * user. writeToParcel and the Parcel constructor share one order of twelve strings.
 * mLegacyUsername, mOnline, mSelect and mCanChat are not parcelled, so a user passed through a
 * Parcel arrives with them null or false.
 */
package com.selnotro.atwork.infrastructure.model.user;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.velbevan.db.service.dao.OrgRelationshipDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户
 */
public class User implements ShowListItem, Parcelable {

    /**
     * Whether the item is picked in a picker list; not part of the stored data.
     */
    public transient boolean mSelect;

    @SerializedName("user_id")
    public String mUserId;

    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("username")
    public String mUsername;

    /** The user name under the key older pages read. */
    @SerializedName("user_name")
    public String mLegacyUsername;

    @SerializedName("name")
    public String mName;

    @SerializedName("alias")
    public String mAlias;

    @SerializedName("avatar")
    public String mAvatar;

    @SerializedName("phone")
    public String mTel;

    @SerializedName("email")
    public String mEmail;

    @SerializedName("gender")
    public String mGender;

    @SerializedName("birthday")
    public String mBirthday;

    @SerializedName("status")
    public String mStatus;

    @SerializedName("ext_info")
    public String mExtInfo;

    @SerializedName("online")
    public boolean mOnline;

    /**
     * Whether a tap on the user in search opens a chat with him rather than his profile.
     */
    public transient boolean mCanChat;

    public User() {
    }

    /**
     * A user is usable only with its id and name known.
     */
    public boolean isLegal() {
        // Null and "" both count as missing, and the alias plays no part.
        return !isEmpty(mUserId) && !isEmpty(mName);
    }

    /**
     * The alias when set, else the name.
     */
    public String getShowName() {
        // An empty alias falls back as well. With no alias and a null name, the result is null.
        return isEmpty(mAlias) ? mName : mAlias;
    }

    public UserHandleInfo toUserHandleInfo() {
        // The show name is resolved at this moment, so a later change to mAlias or mName does not
        // reach the returned object.
        UserHandleInfo userHandleInfo = new UserHandleInfo();
        userHandleInfo.mUserId = mUserId;
        userHandleInfo.mDomainId = mDomainId;
        userHandleInfo.mShowName = getShowName();
        userHandleInfo.mAvatar = mAvatar;
        userHandleInfo.mStatus = mStatus;
        return userHandleInfo;
    }

    public static List<UserHandleInfo> toUserHandleInfos(List<User> users) {
        // Keeps list order. A null list or a null element throws NullPointerException.
        List<UserHandleInfo> userHandleInfos = new ArrayList<>();
        for (User user : users) {
            userHandleInfos.add(user.toUserHandleInfo());
        }
        return userHandleInfos;
    }

    /**
     * Whether the login user is a member (relationship type 0) of the org.
     */
    public static boolean isOrgMember(Context context, String orgCode) {
        // Reads the login user's id from LoginUserInfo, then looks for orgCode among the codes
        // that OrgRelationshipDao.getPrimaryOrgCodes returns for that id.
        String loginUserId = LoginUserInfo.getInstance().getLoginUserId(context);
        return OrgRelationshipDao.getInstance().getPrimaryOrgCodes(loginUserId).contains(orgCode);
    }

    public static boolean isLoginUser(Context context, String userId) {
        // equals is called on the login id, so this throws if getLoginUserId returns null. A null
        // userId gives false.
        return LoginUserInfo.getInstance().getLoginUserId(context).equals(userId);
    }

    @Override
    public String getId() {
        return mUserId;
    }

    @Override
    public String getDomainId() {
        return mDomainId;
    }

    @Override
    public String getTitle() {
        return getShowName();
    }

    @Override
    public String getParticipantTitle() {
        return getShowName();
    }

    @Override
    public String getAvatar() {
        return mAvatar;
    }

    @Override
    public String getStatus() {
        return mStatus;
    }

    /**
     * Null and "" count as empty; a string of spaces does not.
     */
    private static boolean isEmpty(String text) {
        return null == text || 0 == text.length();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes twelve strings in a fixed order that the Parcel constructor reads back one for
        // one. mLegacyUsername and the boolean fields are not written.
        dest.writeString(this.mUserId);
        dest.writeString(this.mDomainId);
        dest.writeString(this.mUsername);
        dest.writeString(this.mName);
        dest.writeString(this.mAlias);
        dest.writeString(this.mAvatar);
        dest.writeString(this.mTel);
        dest.writeString(this.mEmail);
        dest.writeString(this.mGender);
        dest.writeString(this.mBirthday);
        dest.writeString(this.mStatus);
        dest.writeString(this.mExtInfo);
    }

    protected User(Parcel in) {
        this.mUserId = in.readString();
        this.mDomainId = in.readString();
        this.mUsername = in.readString();
        this.mName = in.readString();
        this.mAlias = in.readString();
        this.mAvatar = in.readString();
        this.mTel = in.readString();
        this.mEmail = in.readString();
        this.mGender = in.readString();
        this.mBirthday = in.readString();
        this.mStatus = in.readString();
        this.mExtInfo = in.readString();
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Turns the picked state over.
     */
    public void select() {
        mSelect = !mSelect;
    }

    @Override
    public void select(boolean selected) {
        // Sets the flag rather than toggling it, so two calls with true leave the user picked.
        mSelect = selected;
    }

    public boolean isOnline() {
        return mOnline;
    }

    public boolean isSelect() {
        return mSelect;
    }

    /** Whether the account has been activated; the server sends status "initialized" before. */
    public static boolean isInitialized(String status) {
        // Returns true for every status except "initialized" in any letter case.
        // equalsIgnoreCase(null) is false, so isInitialized(null) is true.
        return !"initialized".equalsIgnoreCase(status);
    }

    public boolean isInitialized() {
        return isInitialized(mStatus);
    }

    public static List<String> toUserIdList(List<User> users) {
        // Keeps order and duplicates. A user without an id contributes null.
        List<String> ids = new java.util.ArrayList<>();
        for (User user : users) {
            ids.add(user.mUserId);
        }
        return ids;
    }
}
