/*
 * Holds two display flags read from config properties; each starts true and changes only when
 * loadProperties finds its own key.
 */
package com.selnotro.atwork.infrastructure.support

import java.util.Properties

/**
 * Whether the contact page lists the user's organizations: while picking users, and while only
 * browsing.
 */
class OrgConfig : BaseConfig() {

    private var selectOrgShown: Boolean = true

    private var noSelectOrgShown: Boolean = true

    fun isSelectOrgShown(): Boolean {
        return selectOrgShown
    }

    fun isNoSelectOrgShown(): Boolean {
        return noSelectOrgShown
    }

    override fun loadProperties(pro: Properties) {
        val selectString = pro.getProperty("ORG_SHOWN_IN_SELECT")
        // A missing key keeps the current value, while any value other than "true" in any letter
        // case, such as "yes" or "1", turns the flag off.
        if (selectString != null) {
            selectOrgShown = java.lang.Boolean.parseBoolean(selectString)
        }
        val noSelectString = pro.getProperty("ORG_SHOWN_IN_CONTACT")
        if (noSelectString != null) {
            noSelectOrgShown = java.lang.Boolean.parseBoolean(noSelectString)
        }
    }
}
