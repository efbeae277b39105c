package com.selnotro.atwork.api.sdk.user.responseJson;

import com.selnotro.atwork.infrastructure.model.user.User;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One (star) contact of the login user: the contact's user record and when it was added.
 */
public class ContactSyncItemJson {

    @SerializedName("user")
    public User mUser;

    @SerializedName("create_time")
    public long mCreateTime;

    /**
     * The users of the items, in order; items without a user are skipped, and a null list gives
     * an empty one.
     */
    public static List<User> toUsers(List<ContactSyncItemJson> items) {
        List<User> users = new ArrayList<>();
        if (null == items) {
            return users;
        }
        for (ContactSyncItemJson item : items) {
            if (null != item && null != item.mUser) {
                users.add(item.mUser);
            }
        }
        return users;
    }
}
