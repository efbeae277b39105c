package com.selnotro.atwork.infrastructure.support

import java.util.Properties

/**
 * VPN_RETRY_INTERVAL: the milliseconds between two attempts to turn the VPN on (default 30 s).
 */
class VpnRetryConfig : BaseConfig() {

    var retryInterval: Long = 30 * 1000L
        private set

    override fun loadProperties(pro: Properties) {
        pro.getProperty("VPN_RETRY_INTERVAL")?.let { retryInterval = it.toLong() }
    }
}
