package com.selnotro.atwork.api.sdk.Employee.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the employee search: the text to look for in the given organizations.
 */
public class EmployeeQueryRequest {

    @SerializedName("org_codes")
    public List<String> orgCodes;

    @SerializedName("query")
    public String query;

    /**
     * Whether the searcher may see senior (restricted) employees.
     */
    @SerializedName("senior")
    public boolean seniorFlag;

    @SerializedName("enabled")
    public boolean enabled;

    @SerializedName("include_all")
    public boolean includeAll;

    /**
     * Local only: the search runs in the background without a progress view, so it is not sent.
     */
    public transient boolean noProgress;
}
