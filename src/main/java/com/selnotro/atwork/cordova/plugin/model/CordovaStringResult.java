package com.selnotro.atwork.cordova.plugin.model;

import com.google.gson.annotations.SerializedName;

/**
 * A plain text message as a plug-in result.
 */
public class CordovaStringResult {

    @SerializedName("message")
    public String message;

    public CordovaStringResult(String message) {
        this.message = message;
    }
}
