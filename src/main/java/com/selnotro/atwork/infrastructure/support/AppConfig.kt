package com.selnotro.atwork.infrastructure.support

import java.util.Properties

class AppConfig: BaseConfig() {

    var isForceUseCustomAppList: Boolean = false
        private set

    var isNeedAppInSearch: Boolean = true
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

    }

}
