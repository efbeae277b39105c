/*
 * Parsed star-contact sync answer; ContactSyncItemJson.toUsers turns mItems into users and copes
 * with a null list.
 */
package com.selnotro.atwork.api.sdk.user.responseJson;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The login user's (star) contacts.
 */
public class ContactSyncResponse extends BasicResponseJSON {

    @SerializedName("result")
    public List<ContactSyncItemJson> mItems;
}
