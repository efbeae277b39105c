/*
 * A Gson model of a single employee answer: the shared BasicResponseJSON fields plus the result
 * object, read as one Employee.
 */
package com.selnotro.atwork.api.sdk.Employee.responseModel;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.google.gson.annotations.SerializedName;

public class QueryEmployeeResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public Employee employee;
}
