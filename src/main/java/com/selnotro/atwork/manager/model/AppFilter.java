package com.selnotro.atwork.manager.model;

import android.content.Context;

import com.selnotro.atwork.infrastructure.shared.AppSettings;

/**
 * Names one ordered app list (such as the apps shown on a page) and how many apps it shows.
 * AppManager.sortApps reads the saved order of the list under its pref key.
 */
public class AppFilter {

    /**
     * The list's name; the saved order is kept per name and per organization.
     */
    private String mName;

    /**
     * -1 means no limit.
     */
    private int mLimit = -1;

    public AppFilter(String name, int limit) {
        mName = name;
        mLimit = limit;
    }

    /**
     * The key of the saved app ids, for example "favorite_apps_org1" for the list
     * "favorite_apps" in the current org "org1".
     */
    public String getPrefKey(Context context) {
        return mName + "_" + AppSettings.getInstance().getCurrentOrgCode(context);
    }

    public int getLimit() {
        return mLimit;
    }
}
