package com.selnotro.atwork.infrastructure.support

import java.util.Properties

/**
 * Chat settings: CHAT_CLEAN_MESSAGES_THRESHOLD, the most messages a chat keeps on the device.
 */
class ChatConfig : BaseConfig() {

    var cleanMessagesThreshold: Int = 10000
        private set

    override fun loadProperties(pro: Properties) {
        pro.getProperty("CHAT_CLEAN_MESSAGES_THRESHOLD")?.let { cleanMessagesThreshold = it.toInt() }
    }
}
