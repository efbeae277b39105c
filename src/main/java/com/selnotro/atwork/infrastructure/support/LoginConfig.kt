/*
 * Reads the login avatar size, which defaults to 132, and whether to force-hide the register
 * button, which defaults to false, from properties.
 */
package com.selnotro.atwork.infrastructure.support

import java.util.Properties

class LoginConfig(): BaseConfig() {

    var avatarSize: Int = 132
        private set

    var forcedHideRegisterBtn: Boolean = false
        private set

    override fun loadProperties(pro: Properties) {
        val avatarSizeString = pro.getProperty("LOGIN_AVATAR_SIZE")
        if (avatarSizeString != null) {
            // Integer.parseInt throws NumberFormatException on a non-numeric value such as 132px,
            // and that exception escapes loadProperties.
            avatarSize = Integer.parseInt(avatarSizeString)
        }

        val forcedHideRegisterString = pro.getProperty("LOGIN_VIEW_CONFIG_FORCED_HIDE_REGISTER_BTN")
        if (forcedHideRegisterString != null) {
            forcedHideRegisterBtn = java.lang.Boolean.parseBoolean(forcedHideRegisterString)
        }
    }
}
