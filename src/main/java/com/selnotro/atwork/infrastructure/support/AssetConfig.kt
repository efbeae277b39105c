/*
 * Asset settings with fixed defaults; loadProperties reads only the help document entry and leaves
 * helpDoc empty when the key is absent.
 */
package com.selnotro.atwork.infrastructure.support

import java.util.Properties

class AssetConfig(): BaseConfig() {

    var timeout: Int = 600
        private set

    var maxSize: Long = 100000
        private set

    var retryCount: Int = 5
        private set

    var helpDoc: String = ""
        private set

    override fun loadProperties(pro: Properties) {
        val helpDocString = pro.getProperty("ASSET_CONFIG_HELP_DOC")
        if (helpDocString != null) {
            helpDoc = helpDocString
        }
    }
}
