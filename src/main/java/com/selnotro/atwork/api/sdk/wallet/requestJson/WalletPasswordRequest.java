package com.selnotro.atwork.api.sdk.wallet.requestJson;

import com.google.gson.annotations.SerializedName;

/**
 * A new pay password with the key of a verified SMS code (reset).
 */
public class WalletPasswordRequest {

    @SerializedName("password")
    public String mPassword;

    @SerializedName("captcha_key")
    public String mSecureCode;

    public static WalletPasswordRequest newInstance() {
        return new WalletPasswordRequest();
    }

    public WalletPasswordRequest setPassword(String password) {
        this.mPassword = password;
        return this;
    }

    public WalletPasswordRequest setSecureCode(String secureCode) {
        this.mSecureCode = secureCode;
        return this;
    }
}
