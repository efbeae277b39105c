package com.selnotro.atwork.api.sdk.organization.responseModel;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The employees of an organization and of all organizations below it, as one list.
 */
public class RecursionEmpListResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public List<Employee> employees;
}
