/*
 * Gson model for verifying a wallet mobile secure code, where the result object carries a captcha
 * key under "captcha_key".
 */
package com.selnotro.atwork.api.sdk.wallet.responseJson;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.google.gson.annotations.SerializedName;

public class VerifyWalletMobileSecureCodeResponseJson extends BasicResponseJSON{
    @SerializedName("result")
    public CaptchaResult result;

    public class CaptchaResult {

        @SerializedName("captcha_key")
        public String captchaKey;

    }

}
