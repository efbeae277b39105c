package com.selnotro.atwork.infrastructure.plugin.deling;

/**
 * Declares no methods, so any object can implement it as is.
 */
public interface DelingListener {
}
