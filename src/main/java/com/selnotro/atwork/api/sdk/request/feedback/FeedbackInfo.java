/*
 * Gson body for the token-authenticated feedback post, with snake_case JSON keys. create trims the
 * feedback text, so a null feedback throws, and takes the device model and OS release from
 * android.os.Build.
 */
package com.selnotro.atwork.api.sdk.request.feedback;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

public class FeedbackInfo {

    @SerializedName("feedback")
    public String feedback;

    @SerializedName("device")
    public String device;

    @SerializedName("system_version")
    public String systemVersion;

    @SerializedName("product_version")
    public String productVersion;

    @SerializedName("name")
    public String mName;

    public static FeedbackInfo create(String feedback, String productVersion, String name) {
        FeedbackInfo info = new FeedbackInfo();
        info.feedback = feedback.trim();
        info.device = Build.MODEL;
        info.systemVersion = Build.VERSION.RELEASE;
        info.productVersion = productVersion;
        info.mName = name;
        return info;
    }
}
