package com.selnotro.atwork.infrastructure.model.step;

import com.google.gson.annotations.SerializedName;

/**
 * 一天的步数, as the step service returns it in JSON.
 */
public class StepRecord {

    @SerializedName("today")
    public String today;

    @SerializedName("date")
    public long date;

    @SerializedName("step")
    public long step;
}
