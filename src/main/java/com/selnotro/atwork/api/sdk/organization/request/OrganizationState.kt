/*
 * Mutable organization settings. By default it is disabled, has an empty code and id, and shows
 * both name and id. JvmName gives the booleans Java-style is-getters.
 */
package com.selnotro.atwork.api.sdk.organization.request

class OrganizationState {
    @get:JvmName("isEnabled") var enabled: Boolean = false
    var orgCode: String = ""
    var orgId: String = ""
    @get:JvmName("isShowOrgName") var showOrgName: Boolean = true
    @get:JvmName("isShowOrgId") var showOrgId: Boolean = true
    var config: PageParams = PageParams()
}
