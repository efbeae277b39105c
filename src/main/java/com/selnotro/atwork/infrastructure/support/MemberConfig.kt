package com.selnotro.atwork.infrastructure.support

import java.util.Properties

/**
 * Whether a chat's members can be added and removed from the chat info page.
 */
class MemberConfig : BaseConfig() {

    private var handleMembers: Boolean = true

    fun canHandleMembers(): Boolean {
        return handleMembers
    }

    override fun loadProperties(pro: Properties) {
        val handleMembersString = pro.getProperty("MEMBER_CONFIG_CAN_HANDLE_MEMBERS")
        if (handleMembersString != null) {
            handleMembers = java.lang.Boolean.parseBoolean(handleMembersString)
        }
    }
}
