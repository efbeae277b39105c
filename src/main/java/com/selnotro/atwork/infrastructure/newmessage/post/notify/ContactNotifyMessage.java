package com.selnotro.atwork.infrastructure.newmessage.post.notify;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.NotifyPostMessage;

/**
 * 星标联系人通知: a contact was added to or removed from the user's contacts on another device.
 */
public class ContactNotifyMessage extends NotifyPostMessage {

    public enum Operation {
        ADDED,
        REMOVED
    }

    @SerializedName("body_type")
    public String mBodyType = "CONTACT";

    @SerializedName("operation")
    public Operation mOperation;

    /** The contact added or removed. */
    @SerializedName("contact")
    public User mContact;
}
