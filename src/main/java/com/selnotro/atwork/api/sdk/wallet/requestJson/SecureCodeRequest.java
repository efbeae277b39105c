/*
 * Carries the mobile and the SMS code that WalletApi.verifyMobileSecureCode posts.
 */
package com.selnotro.atwork.api.sdk.wallet.requestJson;

import com.google.gson.annotations.SerializedName;

/**
 * The wallet mobile and the SMS code sent to it, for verification.
 */
public class SecureCodeRequest {

    @SerializedName("mobile")
    public String mMobile;

    @SerializedName("secure_code")
    public String mSecureCode;

    public static SecureCodeRequest newInstance() {
        return new SecureCodeRequest();
    }

    public SecureCodeRequest setMobile(CharSequence mobile) {
        // The mobile is stored as a String so Gson writes it as a plain JSON string; a null mobile
        // stays null and is left out of the body.
        this.mMobile = null == mobile ? null : mobile.toString();
        return this;
    }

    public SecureCodeRequest setSecureCode(String secureCode) {
        this.mSecureCode = secureCode;
        return this;
    }
}
