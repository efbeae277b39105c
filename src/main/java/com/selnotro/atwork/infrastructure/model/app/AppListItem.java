/*
 * Holds one app list entry that Gson fills from JSON keys such as app_id and sort_order, plus the
 * selected and new-badge flags, which carry no @SerializedName. Equality and hashing use only the
 * six JSON-mapped fields, so changing either flag leaves an item equal to a copy that has not
 * changed.
 */
package com.selnotro.atwork.infrastructure.model.app;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 一个应用列表项数据
 */
public class AppListItem implements Serializable {

    // 所属Group ID
    @SerializedName("group")
    public int group;

    // 用来排序
    @SerializedName("sort_order")
    public int mSortOrder;

    // 图标
    @SerializedName("icon3x")
    public String icon3x;

    // 显示的名字
    @SerializedName("title")
    public String mTitle;

    // 应用id
    @SerializedName("app_id")
    public String appId;

    // 是否显示在应用市场
    @SerializedName("show_in_market")
    public boolean showInMarket;

    // 是否被选中
    public boolean selected = false;

    // 是否为新应用 (显示角标)
    public boolean mIsNew = false;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppListItem that = (AppListItem) o;

        if (group != that.group) return false;
        if (mSortOrder != that.mSortOrder) return false;
        if (showInMarket != that.showInMarket) return false;
        // icon3x, appId and mTitle are called on directly here and in hashCode, so both items need
        // them non-null.
        if (!icon3x.equals(that.icon3x)) return false;
        if (!appId.equals(that.appId)) return false;
        return mTitle.equals(that.mTitle);

    }

    @Override
    public int hashCode() {
        // Folds in the same six fields as equals, multiplying by 31 at each step: group 1 and sort
        // order 2 give 31*1+2 = 33 before the strings are added.
        int result = group;
        result = 31 * result + mSortOrder;
        result = 31 * result + icon3x.hashCode();
        result = 31 * result + appId.hashCode();
        result = 31 * result + mTitle.hashCode();
        result = 31 * result + (showInMarket ? 1 : 0);
        return result;
    }
}
