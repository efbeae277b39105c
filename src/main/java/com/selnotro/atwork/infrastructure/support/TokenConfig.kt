package com.selnotro.atwork.infrastructure.support

import java.util.Properties

/**
 * The address that hands out access tokens for a user name and password.
 */
class TokenConfig : BaseConfig() {

    var tokenUrl: String = ""
        private set

    override fun loadProperties(pro: Properties) {
        val tokenUrlString = pro.getProperty("TOKEN_CONFIG_TOKEN_URL")
        if (tokenUrlString != null) {
            tokenUrl = tokenUrlString
        }
    }
}
