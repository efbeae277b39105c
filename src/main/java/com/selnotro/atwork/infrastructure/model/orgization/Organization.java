package com.selnotro.atwork.infrastructure.model.orgization;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织. Sorts by sort order, then by name.
 */
public class Organization implements Comparable<Organization> {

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

    public boolean isAdmin(Context context) {
        return null != mAdminId && mAdminId.equals(LoginUserInfo.getInstance().getLoginUserId(context));
    }

    public static List<String> getOrgCodes(List<Organization> organizations) {
        List<String> orgCodes = new ArrayList<>();
        for (Organization organization : organizations) {
            orgCodes.add(organization.mOrgCode);
        }
        return orgCodes;
    }

    @Override
    public int compareTo(@NonNull Organization other) {
        if (mSortOrder != other.mSortOrder) {
            return mSortOrder < other.mSortOrder ? -1 : 1;
        }
        String mine = null == mName ? "" : mName;
        String theirs = null == other.mName ? "" : other.mName;
        return mine.compareTo(theirs);
    }
}
