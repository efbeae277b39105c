package com.selnotro.atwork.cordova.plugin.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The error a plug-in sends a page, with what went wrong as its data.
 */
public class PluginErrorResult {

    @Expose
    @SerializedName("result")
    private String result = "FAIL";

    @Expose
    @SerializedName("data")
    public String data;

    public static PluginErrorResult ofData(String data) {
        PluginErrorResult errorResult = new PluginErrorResult();
        errorResult.data = data;
        return errorResult;
    }
}
