package com.selnotro.atwork.api.sdk.user.responseJson;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.google.gson.annotations.SerializedName;

/**
 * Whether the user gets the special (restricted) view of the contacts.
 */
public class CheckSpecialViewResponse extends BasicResponseJSON {

    @SerializedName("result")
    public boolean mSpecialView;
}
