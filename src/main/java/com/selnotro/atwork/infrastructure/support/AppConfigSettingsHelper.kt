package com.selnotro.atwork.infrastructure.support

import java.util.Properties

/**
 * The app-package check's settings from config.properties: APP_CHECK_ENABLED (default on) and
 * APP_CHECK_INTERVAL, the milliseconds a successful check stays valid (default one hour).
 */
object AppConfigSettingsHelper : BaseConfig() {

    @JvmStatic
    var isAppCheckEnable: Boolean = true
        private set

    private var appCheckInterval: Long = 60 * 60 * 1000L

    @JvmStatic
    fun getAppCheckInterval(): Long = appCheckInterval

    override fun loadProperties(pro: Properties) {
        pro.getProperty("APP_CHECK_ENABLED")?.let { isAppCheckEnable = java.lang.Boolean.parseBoolean(it) }
        pro.getProperty("APP_CHECK_INTERVAL")?.let { appCheckInterval = it.toLong() }
    }
}
