package com.selnotro.atwork.infrastructure.model.wallet;

import com.google.gson.annotations.SerializedName;

/**
 * 钱包账户: balance in cents, bonus points, the bound mobile and whether a pay password is set.
 */
public class WalletAccount {

    @SerializedName("balance")
    public long balance;

    @SerializedName("bonus_point")
    public long bonusPoint;

    @SerializedName("mobile")
    public String mobile;

    @SerializedName("can_give_red_envelope")
    public boolean canGiveRedEnvelope;

    @SerializedName("has_pay_password")
    public boolean payPasswordSet;

    public boolean hasPayPassword() {
        return payPasswordSet;
    }
}
