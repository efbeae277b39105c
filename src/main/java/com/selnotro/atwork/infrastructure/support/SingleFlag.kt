/*
 * Mutable holder for one boolean, false unless passed in.
 */
package com.selnotro.atwork.infrastructure.support

class SingleFlag(
    var flag: Boolean = false
)
