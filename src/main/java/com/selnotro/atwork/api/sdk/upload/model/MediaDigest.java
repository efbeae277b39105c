/*
 * Reply to the upload digest request. Under result it holds the upload id, start offset, file
 * size, state code and completed flag. When the body has no result, digestResult stays null.
 */
package com.selnotro.atwork.api.sdk.upload.model;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.google.gson.annotations.SerializedName;

public class MediaDigest extends BasicResponseJSON {

    @SerializedName("result")
    public DigestInfo digestResult;

    public static class DigestInfo {

        @SerializedName("id")
        public String mId;

        @SerializedName("start")
        public long startOffset;

        @SerializedName("file_size")
        public long mFileSize;

        @SerializedName("state")
        public int mState;

        @SerializedName("completed")
        public boolean isCompleted;

    }


}
