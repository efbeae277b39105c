package com.selnotro.atwork.infrastructure.support

import java.util.Properties

class AppConfig: BaseConfig() {

    companion object {
        /**
         * Whether the app offers the wallet at all; the domain must enable it too.
         */
        @JvmField
        var walletEnabled: Boolean = true

        /**
         * Bytes a generated cover picture (of a micro video) is compressed to at most.
         */
        @JvmField
        var THUMBNAIL_COMPRESS_SIZE: Int = 50 * 1024
    }

    var isForceUseCustomAppList: Boolean = false
        private set

    var isNeedAppInSearch: Boolean = true
        private set

    /**
     * Seconds an account stays locked after too many failed logins; 0 when unknown.
     */
    var loginLockDuration: Long = 0
        private set

    /**
     * Whether a discussion shows a tip when a member leaves or is removed.
     */
    var isShowQuitTip: Boolean = true
        private set


    /**
     * A missing key keeps the default. A present value other than "true", ignoring case, sets the
     * flag to false.
     */
    override fun loadProperties(pro: Properties) {

        val customConfigString = pro.getProperty("APP_CONFIG_FORCE_USE_CUSTOM_APP_LIST")
        if (customConfigString != null) {
            isForceUseCustomAppList = java.lang.Boolean.parseBoolean(customConfigString)
        }

        val needAppString = pro.getProperty("APP_CONFIG_NEED_APP_IN_SEARCH")
        if (needAppString != null) {
            isNeedAppInSearch = java.lang.Boolean.parseBoolean(needAppString)
        }

        loginLockDuration = pro.getProperty("LOGIN_LOCK_DURATION", loginLockDuration.toString()).toLong()

        isShowQuitTip = pro.getProperty("SHOW_QUIT_TIP", isShowQuitTip.toString()).toBoolean()

    }

}
