package com.selnotro.atwork.infrastructure.model.wallet;

import com.google.gson.annotations.SerializedName;

/**
 * One grab of an envelope: who, when (epoch millis) and how many cents.
 */
public class RedEnvelopeGrabInfo {

    @SerializedName("user_id")
    public String mUserId;

    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("grab_time")
    public long mGrabTime;

    @SerializedName("amount")
    public long mMoney;

    @SerializedName("best_luck")
    public boolean mBestLuck;
}
