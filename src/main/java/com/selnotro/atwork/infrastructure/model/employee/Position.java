package com.selnotro.atwork.infrastructure.model.employee;

import com.google.gson.annotations.SerializedName;

/**
 * 员工的职位; path is the org path of the post, used to compare levels.
 */
public class Position {

    @SerializedName("path")
    public String path;
}
