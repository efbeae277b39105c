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

    /** An employee of a tree node. */
    public static class Employee extends com.selnotro.atwork.infrastructure.model.Employee {

        /** The tree node the employee was loaded under. */
        public transient ContactModel parentModel;

        /** The employee as the rest of the app knows him (the same fields, without the tree). */
        public com.selnotro.atwork.infrastructure.model.Employee toEmployee() {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            com.selnotro.atwork.infrastructure.model.Employee employee = gson.fromJson(gson.toJson(this), com.selnotro.atwork.infrastructure.model.Employee.class);
            employee.selected = selected;
            return employee;
        }
    }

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

        @SerializedName("employee_count")
        public int allEmployeeCount;

        /** Whether the count of people is being shown for the node. */
        public transient boolean counting = true;

        @Override
        public int num() {
            return allEmployeeCount;
        }

        @Override
        public List<? extends ContactModel> subContactModel() {
            List<ContactModel> sub = new java.util.ArrayList<>();
            if (null != children) {
                sub.addAll(children);
            }
            if (null != employees) {
                sub.addAll(employees);
            }
            return sub;
        }

        /**
         * Whether every employee loaded under the node is selected; with suggestiveHideMe the
         * login user does not count.
         */
        public boolean isSelected(android.content.Context context, boolean suggestiveHideMe) {
            boolean any = false;
            for (ContactModel model : subContactModel()) {
                if (model instanceof Organization) {
                    if (((Organization) model).hasCountable(context, suggestiveHideMe)) {
                        if (!((Organization) model).isSelected(context, suggestiveHideMe)) {
                            return false;
                        }
                        any = true;
                    }
                } else if (model instanceof Employee) {
                    if (suggestiveHideMe && com.selnotro.atwork.infrastructure.model.user.User.isLoginUser(context, ((Employee) model).userId)) {
                        continue;
                    }
                    if (!model.selected) {
                        return false;
                    }
                    any = true;
                }
            }
            return any;
        }

        private boolean hasCountable(android.content.Context context, boolean suggestiveHideMe) {
            for (ContactModel model : subContactModel()) {
                if (model instanceof Organization) {
                    if (((Organization) model).hasCountable(context, suggestiveHideMe)) {
                        return true;
                    }
                } else if (model instanceof Employee) {
                    if (!(suggestiveHideMe && com.selnotro.atwork.infrastructure.model.user.User.isLoginUser(context, ((Employee) model).userId))) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
