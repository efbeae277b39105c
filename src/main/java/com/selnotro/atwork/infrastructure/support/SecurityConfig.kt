package com.selnotro.atwork.infrastructure.support

import java.util.Properties

/**
 * Security related settings: the page that renews an expired password (a format taking the user
 * name) and whether VPN is offered.
 */
class SecurityConfig : BaseConfig() {

    var passwordExpiredUrl: String = ""
        private set

    var isVpnEnabled: Boolean = false
        private set

    override fun loadProperties(pro: Properties) {
        val passwordExpiredUrlString = pro.getProperty("SECURITY_CONFIG_PASSWORD_EXPIRED_URL")
        if (passwordExpiredUrlString != null) {
            passwordExpiredUrl = passwordExpiredUrlString
        }

        val vpnEnabledString = pro.getProperty("SECURITY_CONFIG_VPN_ENABLED")
        if (vpnEnabledString != null) {
            isVpnEnabled = java.lang.Boolean.parseBoolean(vpnEnabledString)
        }
    }
}
