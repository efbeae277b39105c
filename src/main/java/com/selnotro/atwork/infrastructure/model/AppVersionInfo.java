/*
 * Holds one app's version record read from JSON by Gson, each field filled from the snake_case key
 * named in its annotation.
 */
package com.selnotro.atwork.infrastructure.model;

import com.google.gson.annotations.SerializedName;

public class AppVersionInfo {

    @SerializedName("bundle_id")
    public String bundleId;

    @SerializedName("version_name")
    public String versionName;

    @SerializedName("version_code")
    public int versionCode;

    @SerializedName("app_name")
    public String appName;

    @SerializedName("app_icon")
    public String appIcon;



}
