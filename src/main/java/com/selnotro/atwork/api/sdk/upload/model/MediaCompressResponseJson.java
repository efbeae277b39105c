/*
 * Reply to a compression request. Under result it holds the original media and the produced media,
 * each carrying only its media id. isLegal is true only when result and both entries are present,
 * and it does not check the ids themselves.
 */
package com.selnotro.atwork.api.sdk.upload.model;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.google.gson.annotations.SerializedName;

public class MediaCompressResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public CompressResult compressResult;

    public class CompressResult {

        @SerializedName("original_media")
        public MediaEntry originalMedia;

        @SerializedName("media")
        public MediaEntry media;

    }


    public class MediaEntry {
        @SerializedName("media_id")
        public String mMediaId;
    }



    public boolean isLegal() {
        return compressResult != null && compressResult.originalMedia != null && compressResult.media != null;
    }

}
