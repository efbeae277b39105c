package com.selnotro.atwork.api.sdk.organization.responseModel;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.ContactModel;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of an organization tree: the requested nodes, each with a page of its employees and
 * child organizations.
 */
public class EmployeesTreeResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public List<Organization> organizations;

    /**
     * A node of the tree, shown in the contact tree like any other contact model.
     */
    public static class Organization extends ContactModel {

        @SerializedName("employees")
        public List<Employee> employees;

        @SerializedName("children")
        public List<Organization> children;
    }
}
