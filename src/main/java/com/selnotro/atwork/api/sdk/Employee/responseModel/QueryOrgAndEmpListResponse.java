package com.selnotro.atwork.api.sdk.Employee.responseModel;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The login user's places in an organization: each item pairs an organization node with the
 * employee record the user has there.
 */
public class QueryOrgAndEmpListResponse extends BasicResponseJSON {

    @SerializedName("result")
    public List<OrgEmployeeItem> items;

    public static class OrgEmployeeItem {

        @SerializedName("org")
        public Organization organization;

        @SerializedName("employee")
        public Employee employee;
    }
}
