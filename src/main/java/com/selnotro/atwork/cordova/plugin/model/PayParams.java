/*
 * Payment request mapping: request_data deserializes into a PayReq object, app_id into appId.
 */
package com.selnotro.atwork.cordova.plugin.model;

import com.google.gson.annotations.SerializedName;
import com.tencent.mm.sdk.modelpay.PayReq;

public class PayParams {

    @SerializedName(value = "request_data")
    public PayReq requestData;

    @SerializedName(value = "app_id")
    public String appId;

}
