package com.selnotro.atwork.api.sdk.user.responseJson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Which of the asked users show read receipts (enabled) and which do not.
 */
public class ReadStatusResponse {

    @SerializedName("enabled_ids")
    public List<String> enabledIds;

    @SerializedName("disabled_ids")
    public List<String> disabledIds;
}
