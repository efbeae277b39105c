package com.selnotro.atwork.infrastructure.manager

/**
 * Passes start and stop straight to the wrapped listener and adds nothing.
 */
class ForwardingManager(private val manager: ForwardingListener) : ForwardingListener {

	override fun start() {
		manager.start()
	}

	override fun stop() {
		manager.stop()
	}
}
