/*
 * Carries image data that Gson reads from the JSON key imageData.
 */
package com.selnotro.atwork.cordova.plugin.model;

import com.google.gson.annotations.SerializedName;

public class ImageParams {

    @SerializedName(value = "imageData")
    public String imageData;

}
