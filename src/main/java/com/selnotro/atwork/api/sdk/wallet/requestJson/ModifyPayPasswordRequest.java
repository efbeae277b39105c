/*
 * Carries the old and new pay passwords for the change call, each set from a CharSequence through
 * a chainable setter.
 */
package com.selnotro.atwork.api.sdk.wallet.requestJson;

import com.google.gson.annotations.SerializedName;

/**
 * Changes the pay password: the old one and the new one.
 */
public class ModifyPayPasswordRequest {

    @SerializedName("old_password")
    public String mOldPassword;

    @SerializedName("new_password")
    public String mNewPassword;

    public static ModifyPayPasswordRequest newInstance() {
        return new ModifyPayPasswordRequest();
    }

    /**
     * Converting with toString lets callers pass an input field's text directly. Null stays null,
     * and the default Gson then leaves the key out of the body.
     */
    public ModifyPayPasswordRequest setOldPassword(CharSequence oldPassword) {
        this.mOldPassword = null == oldPassword ? null : oldPassword.toString();
        return this;
    }

    public ModifyPayPasswordRequest setNewPassword(CharSequence newPassword) {
        this.mNewPassword = null == newPassword ? null : newPassword.toString();
        return this;
    }
}
