/*
 * Listener type with no methods, accepted by IZebraPlugin.setPrinterListener.
 */
package com.selnotro.atwork.infrastructure.plugin.zebra;

public interface ZebraPrinterListener {
}
