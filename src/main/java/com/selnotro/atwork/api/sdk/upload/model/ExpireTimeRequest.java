/*
 * Request body for updateExpireTime, serialized as a single expire_time number.
 */
package com.selnotro.atwork.api.sdk.upload.model;

import com.google.gson.annotations.SerializedName;

public class ExpireTimeRequest {

    @SerializedName("expire_time")
    public long expireTime = -1;

}
