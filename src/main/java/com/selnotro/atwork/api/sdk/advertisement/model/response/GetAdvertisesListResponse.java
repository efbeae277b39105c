package com.selnotro.atwork.api.sdk.advertisement.model.response;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.advertisement.Advertisement;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The advertisements of an organization's banner of one kind.
 */
public class GetAdvertisesListResponse extends BasicResponseJSON {

    @SerializedName("result")
    public List<Advertisement> advertisements;
}
