package com.selnotro.atwork.infrastructure.model.wallet;

import com.google.gson.annotations.SerializedName;

/**
 * How an envelope's amount is split: the same share each (normal) or random shares (lucky).
 */
public enum RedEnvelopeRule {

    @SerializedName("EQUIVALENT")
    EQUIVALENT,

    @SerializedName("RANDOM")
    RANDOM
}
