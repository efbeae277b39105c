/*
 * Listener type with no methods, accepted by IZebraPlugin.setScanListener.
 */
package com.selnotro.atwork.infrastructure.plugin.zebra;

public interface ZebraScanListener {
}
