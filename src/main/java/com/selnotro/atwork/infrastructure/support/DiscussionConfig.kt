package com.selnotro.atwork.infrastructure.support

import java.util.Properties

/**
 * Whether group chats (discussions) are offered, e.g. as the group chat entry of the contact page.
 */
class DiscussionConfig : BaseConfig() {

    private var enabled: Boolean = true

    fun isEnabled(): Boolean {
        return enabled
    }

    override fun loadProperties(pro: Properties) {
        val enabledString = pro.getProperty("DISCUSSION_ENABLED")
        if (enabledString != null) {
            enabled = java.lang.Boolean.parseBoolean(enabledString)
        }
    }
}
