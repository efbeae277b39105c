package com.selnotro.atwork.infrastructure.manager

/**
 * Passes each behaviour log call straight to the wrapped agency and adds nothing.
 */
class ForwardingManager(private val manager: BehaviorLogAgency) : BehaviorLogAgency {

	override fun onLocalEmailLoginClick() {
		manager.onLocalEmailLoginClick()
	}

	override fun onLocalEmailWrite() {
		manager.onLocalEmailWrite()
	}
}
