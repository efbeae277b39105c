/*
 * Holds a fixed snapshot of the domain wallet switch and the three currency names. The fields are
 * final and set once by the constructor, and their SerializedName keys match those in
 * DomainSettings.
 */
package com.selnotro.atwork.infrastructure.model.domain;

import com.google.gson.annotations.SerializedName;

/**
 * The wallet part of the domain settings, as the wallet pages read it.
 */
public class WalletSettings {

    @SerializedName("wallet_enabled")
    private final boolean walletEnabled;

    @SerializedName("currency_name")
    private final String currencyName;

    @SerializedName("currency_name_simplified")
    private final String currencyNameSimplified;

    @SerializedName("currency_name_traditional")
    private final String currencyNameTraditional;

    /**
     * The three names are consecutive String parameters, so callers must keep this order.
     */
    public WalletSettings(boolean walletEnabled, String currencyName, String currencyNameSimplified, String currencyNameTraditional) {
        this.walletEnabled = walletEnabled;
        this.currencyName = currencyName;
        this.currencyNameSimplified = currencyNameSimplified;
        this.currencyNameTraditional = currencyNameTraditional;
    }
}
