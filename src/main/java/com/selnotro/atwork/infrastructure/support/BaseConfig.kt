/*
 * Base for property-driven configs; loadProperties does nothing unless a subclass overrides it.
 */
package com.selnotro.atwork.infrastructure.support

import java.util.Properties

abstract class BaseConfig {

    open fun loadProperties(pro: Properties) : Unit {

    }
}
