/*
 * Gson body of a password change, built by newInstance, which encrypts both passwords when
 * encryption is enabled.
 */
package com.selnotro.atwork.api.sdk.user.request;

import android.content.Context;

import com.selnotro.atwork.api.sdk.auth.password.PasswordCrypto;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the password change. With encryption enabled both passwords are sent encrypted, as the
 * login sends its secret.
 */
public class PasswordChangeRequest {

    @SerializedName("old_password")
    public String oldPassword;

    @SerializedName("new_password")
    public String newPassword;

    /**
     * Left false unless newInstance encrypts, so plain passwords go out marked as unencrypted.
     */
    @SerializedName("encrypted")
    public boolean encrypted;

    /**
     * Sets the plain passwords first and, only when AppConfig2.encryptionEnabled is true, replaces
     * both with PasswordCrypto output and sets encrypted, so the flag always matches the form of
     * the fields.
     */
    public static PasswordChangeRequest newInstance(Context context, String oldPassword, String newPassword) {
        PasswordChangeRequest request = new PasswordChangeRequest();
        request.oldPassword = oldPassword;
        request.newPassword = newPassword;
        if (AppConfig2.encryptionEnabled) {
            request.encrypted = true;
            request.oldPassword = PasswordCrypto.Encryptor.encryptPassword(context, null, oldPassword);
            request.newPassword = PasswordCrypto.Encryptor.encryptPassword(context, null, newPassword);
        }
        return request;
    }
}
