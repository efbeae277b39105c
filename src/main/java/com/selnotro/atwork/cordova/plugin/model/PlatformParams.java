/*
 * Reads the JSON object under key android into ActionParams, so its action comes from
 * android.action.
 */
package com.selnotro.atwork.cordova.plugin.model;

import com.google.gson.annotations.SerializedName;

public final class PlatformParams {

    @SerializedName("android")
    private ActionParams platform;

    public final ActionParams getPlatform() {
        return platform;
    }
}
