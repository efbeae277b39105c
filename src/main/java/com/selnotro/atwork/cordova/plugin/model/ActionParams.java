/*
 * Gson fills action from the JSON key action; PlatformParams nests it under android.
 */
package com.selnotro.atwork.cordova.plugin.model;

import com.google.gson.annotations.SerializedName;

public final class ActionParams {

    @SerializedName("action")
    private String action;

    public final String getAction() {
        return action;
    }
}
