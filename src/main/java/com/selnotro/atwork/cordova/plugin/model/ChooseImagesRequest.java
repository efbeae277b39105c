package com.selnotro.atwork.cordova.plugin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A request to pick images: whether several may be picked, and how many at most.
 */
public class ChooseImagesRequest implements Serializable {

    @SerializedName("multiple")
    public boolean mMultiple;

    @SerializedName("file_limit")
    public ChooseFilesRequest.FileLimit mFileLimit;
}
