/*
 * Gson model that reads the "result" object of a wallet account query directly into the shared
 * WalletAccount model.
 */
package com.selnotro.atwork.api.sdk.wallet.responseJson;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.wallet.WalletAccount;
import com.google.gson.annotations.SerializedName;

public class QueryWalletAccountResponse extends BasicResponseJSON {
    @SerializedName("result")
    public WalletAccount account;
}
