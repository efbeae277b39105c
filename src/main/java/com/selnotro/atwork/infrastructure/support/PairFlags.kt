/*
 * Mutable holder for two booleans, both false unless passed in.
 */
package com.selnotro.atwork.infrastructure.support

class PairFlags(
    var firstFlag: Boolean = false,
    var secondFlag: Boolean = false
)
