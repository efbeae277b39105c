/*
 * Reads whether the chat file view downloads automatically; the flag is false unless the property
 * is present and parses as true.
 */
package com.selnotro.atwork.infrastructure.support

import java.util.Properties

class FileConfig: BaseConfig() {

    var isAutoDownloadInChatFileView: Boolean = false
        private set


    override fun loadProperties(pro: Properties) {
        val autoDownloadString = pro.getProperty("FILE_CONFIG_AUTO_DOWNLOAD_IN_CHAT_FILE_VIEW")
        if (autoDownloadString != null) {
            isAutoDownloadInChatFileView = java.lang.Boolean.parseBoolean(autoDownloadString)
        }
    }
}
