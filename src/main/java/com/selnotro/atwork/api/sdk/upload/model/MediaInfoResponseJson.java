/*
 * Parsed answer of a media info query; mediaInfo holds the stored media's id, size, width and
 * height, and is null when the answer carries no result.
 */
package com.selnotro.atwork.api.sdk.upload.model;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.google.gson.annotations.SerializedName;

/**
 * A media's stored form at the asked size (clarity).
 */
public class MediaInfoResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public MediaInfo mediaInfo;

    public static class MediaInfo {

        @SerializedName("media_id")
        public String mMediaId;

        @SerializedName("size")
        public long mSize;

        @SerializedName("width")
        public int mWidth;

        @SerializedName("height")
        public int mHeight;
    }
}
