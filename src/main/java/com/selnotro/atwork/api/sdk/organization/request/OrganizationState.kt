package com.selnotro.atwork.api.sdk.organization.request

class OrganizationState {
    var enabled: Boolean = false
    var orgCode: String = ""
    var orgId: String = ""
    var showOrgName: Boolean = true
    var showOrgId: Boolean = true
    var config: PageParams = PageParams()
}
