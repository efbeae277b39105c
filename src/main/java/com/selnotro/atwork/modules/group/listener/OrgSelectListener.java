package com.selnotro.atwork.modules.group.listener;

import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.api.sdk.organization.request.PageParams;

/**
 * The select box of an organization row was tapped.
 */
public interface OrgSelectListener {

    void selectOrganization(EmployeesTreeResponseJson.Organization organization, PageParams pageParams);
}
