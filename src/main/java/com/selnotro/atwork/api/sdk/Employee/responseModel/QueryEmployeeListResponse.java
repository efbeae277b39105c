/*
 * A Gson model of an employee list answer, adding the result array to the shared BasicResponseJSON
 * fields.
 */
package com.selnotro.atwork.api.sdk.Employee.responseModel;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QueryEmployeeListResponse extends BasicResponseJSON {

    @SerializedName("result")
    public List<Employee> employees;
}
