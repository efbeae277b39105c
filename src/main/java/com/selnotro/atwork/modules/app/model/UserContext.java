/*
 * Maps a JSON user context through Gson, binding keys such as domainId and userId to the
 * m-prefixed fields.
 */
package com.selnotro.atwork.modules.app.model;

import com.google.gson.annotations.SerializedName;

public class UserContext {

    @SerializedName("domainId")
    public String mDomainId;
    @SerializedName("orgId")
    public String mOrgId;
    @SerializedName("name")
    public String mName;
    @SerializedName("ticket")
    public String mTicket;

    @SerializedName("type")
    public String mType;
    @SerializedName("userId")
    public String mUserId;

    /**
     * When longitude or latitude is absent from the JSON, the field stays at 0.0.
     */
    @SerializedName("longitude")
    public double longitude;
    @SerializedName("latitude")
    public double latitude;
    @SerializedName("address")
    public String address;

}
