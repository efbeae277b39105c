/*
 * Describes one organization as the server sends it and carries it between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must walk the nine fields in the same
 * order, and CREATOR rebuilds an instance through that constructor. isAdmin compares mAdminId with
 * the login user's id from LoginUserInfo.
 */
package com.selnotro.atwork.infrastructure.model.orgization;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织. Sorts by sort order, then by name.
 */
public class Organization implements Comparable<Organization>, Parcelable {

    /** The id of the org's top unit, the root of its employee tree. */
    @SerializedName("id")
    public String mId;

    @SerializedName("org_code")
    public String mOrgCode;

    @SerializedName("name")
    public String mName;

    @SerializedName("logo")
    public String mLogo;

    @SerializedName("path")
    public String mPath;

    @SerializedName("sort_order")
    public int mSortOrder;

    /**
     * The login user's id when the user administers this org, else empty.
     */
    @SerializedName("admin_id")
    public String mAdminId;

    @SerializedName("refresh_time")
    public long mRefreshTime;

    @SerializedName("domain_id")
    public String mDomainId;

    public Organization() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A field added to one side but not the other
     * at the same position shifts every later read.
     */
    protected Organization(Parcel in) {
        mId = in.readString();
        mOrgCode = in.readString();
        mName = in.readString();
        mLogo = in.readString();
        mPath = in.readString();
        mSortOrder = in.readInt();
        mAdminId = in.readString();
        mRefreshTime = in.readLong();
        mDomainId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mOrgCode);
        dest.writeString(mName);
        dest.writeString(mLogo);
        dest.writeString(mPath);
        dest.writeInt(mSortOrder);
        dest.writeString(mAdminId);
        dest.writeLong(mRefreshTime);
        dest.writeString(mDomainId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Organization> CREATOR = new Creator<Organization>() {
        @Override
        public Organization createFromParcel(Parcel in) {
            return new Organization(in);
        }

        @Override
        public Organization[] newArray(int size) {
            return new Organization[size];
        }
    };

    /**
     * A null mAdminId gives false without calling LoginUserInfo. Otherwise the answer is plain
     * string equality with the login id.
     */
    public boolean isAdmin(Context context) {
        return null != mAdminId && mAdminId.equals(LoginUserInfo.getInstance().getLoginUserId(context));
    }

    /**
     * Returns one code per organization in list order, duplicates included. A null list throws
     * NullPointerException.
     */
    public static List<String> getOrgCodes(List<Organization> organizations) {
        List<String> orgCodes = new ArrayList<>();
        for (Organization organization : organizations) {
            orgCodes.add(organization.mOrgCode);
        }
        return orgCodes;
    }

    @Override
    public int compareTo(@NonNull Organization other) {
        // Uses a comparison instead of subtraction, so extreme sort orders cannot overflow. For
        // example, 2 against 5 gives -1.
        if (mSortOrder != other.mSortOrder) {
            return mSortOrder < other.mSortOrder ? -1 : 1;
        }
        // A null name counts as empty, so it sorts before any named org with the same sort order.
        // String.compareTo then orders by UTF-16 code unit, not by locale, so "Zeta" sorts before
        // "alpha".
        String mine = null == mName ? "" : mName;
        String theirs = null == other.mName ? "" : other.mName;
        return mine.compareTo(theirs);
    }
}
