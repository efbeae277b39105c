/*
 * Wraps the installed agency in ForwardingManager; reading agency before install throws.
 */
package com.selnotro.atwork.infrastructure.manager

object AgencyHolder {

    fun install(manager: BehaviorLogAgency) {
        agency = ForwardingManager(manager)
    }

    lateinit var agency: ForwardingManager
        private set
}
