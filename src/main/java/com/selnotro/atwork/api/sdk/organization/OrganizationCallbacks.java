package com.selnotro.atwork.api.sdk.organization;

/**
 * The organization callbacks under the name the app's managers use. Each one is the OrgManager
 * callback of the same name.
 */
public interface OrganizationCallbacks {

    interface EmployeeListCallback extends OrgManager.EmployeeListCallback {
    }

    interface OrgTreeCallback extends OrgManager.OrgTreeCallback {
    }
}
