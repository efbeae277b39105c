/*
 * Request for an operation on an existing bing, built by chaining setters from create() and sent
 * by BingApi.handleBing, which also puts mBingId into the URL path.
 */
package com.selnotro.atwork.api.sdk.bing.requestJson;

import com.google.gson.annotations.SerializedName;

public class HandleBingRequest {

    @SerializedName("ops")
    public String operation;
    /**
     * handleBing reads this directly for the URL, so it must be set before the call.
     */
    @SerializedName("bing_id")
    public String mBingId;
    @SerializedName("bing_domain_id")
    public String bingDomainId;
    @SerializedName("my_avatar")
    public String mMyAvatar;
    @SerializedName("my_name")
    public String mMyName;
    /**
     * Starts as an empty string instead of null, unlike the other fields.
     */
    @SerializedName("my_name_in_discussion")
    public String mMyNameInDiscussion = "";

    public HandleBingRequest() {
        // do nothing.
    }

    public static HandleBingRequest create() {
        return new HandleBingRequest();
    }

    /**
     * Stores the enum constant's name in lower case, so UN_STICK is sent as un_stick.
     */
    public HandleBingRequest setOperation(BingHandleType operation) {
        this.operation = operation.toString().toLowerCase();
        return this;
    }

    public HandleBingRequest setBingId(String bingId) {
        mBingId = bingId;
        return this;
    }

    public HandleBingRequest setBingDomainId(String bingDomainId) {
        this.bingDomainId = bingDomainId;
        return this;
    }

    public HandleBingRequest setMyAvatar(String mMyAvatar) {
        this.mMyAvatar = mMyAvatar;
        return this;
    }

    public HandleBingRequest setMyName(String mMyName) {
        this.mMyName = mMyName;
        return this;
    }

    public HandleBingRequest setMyNameInDiscussion(String mMyNameInDiscussion) {
        this.mMyNameInDiscussion = mMyNameInDiscussion;
        return this;
    }


    public enum BingHandleType {
        COMPLETED,
        STICK,
        UN_STICK
    }
}
