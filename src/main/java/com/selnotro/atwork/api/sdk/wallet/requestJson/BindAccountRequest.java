package com.selnotro.atwork.api.sdk.wallet.requestJson;

import com.google.gson.annotations.SerializedName;

/**
 * Binds the verified mobile to the wallet and sets its pay password: the key of the verified SMS
 * code and the password.
 */
public class BindAccountRequest {

    @SerializedName("captcha_key")
    public String mSecureCode;

    @SerializedName("pay_password")
    public String mPayPassword;

    public static BindAccountRequest newInstance() {
        return new BindAccountRequest();
    }

    public BindAccountRequest setSecureCode(String secureCode) {
        this.mSecureCode = secureCode;
        return this;
    }

    public BindAccountRequest setCaptureCode(String captureCode) {
        return setSecureCode(captureCode);
    }

    public BindAccountRequest setPayPassword(CharSequence payPassword) {
        this.mPayPassword = null == payPassword ? null : payPassword.toString();
        return this;
    }
}
