package com.selnotro.atwork.cordova.plugin.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A request to pick files: whether several may be picked, and how many at most.
 */
public class ChooseFilesRequest implements Serializable {

    @SerializedName("multiple")
    public boolean mMultiple;

    @SerializedName("file_limit")
    public FileLimit mFileLimit;

    public static class FileLimit implements Serializable {

        @SerializedName("max_select_count")
        public int mMaxSelectCount;
    }
}
