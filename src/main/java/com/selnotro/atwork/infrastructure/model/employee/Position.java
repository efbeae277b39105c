package com.selnotro.atwork.infrastructure.model.employee;

import com.google.gson.annotations.SerializedName;

/**
 * 员工的职位; path is the org path of the post, used to compare levels.
 */
public class Position {

    @SerializedName("path")
    public String path;

    @SerializedName("job_title")
    public String jobTitle;

    @SerializedName("org_name")
    public String orgName;

    @SerializedName("corp_name")
    public String corpName;

    @SerializedName("type")
    public String type;

    @SerializedName("primary")
    public boolean primary;
}
