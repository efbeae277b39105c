package com.selnotro.atwork.infrastructure.model.voip;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.support.VoipSdkType;

import java.io.Serializable;

/**
 * The meeting engine's room that a meeting runs in: its id, the call type and the engine.
 */
public class GateWay implements Serializable {

    @SerializedName("id")
    public String mId;

    @SerializedName("voip_type")
    public VoipType mVoipType;

    @SerializedName("sdk")
    public VoipSdkType sdkType;
}
