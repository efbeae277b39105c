package com.selnotro.atwork.infrastructure.support

import java.util.Properties

/**
 * FEATURE_SAVE_TO_MOBILE_ALLOWED: saving to the phone stays allowed even where it is otherwise
 * restricted.
 */
class FeatureConfig : BaseConfig() {

    var isSaveToMobileAllowed: Boolean = false
        private set

    /** FEATURE_WATERMARK_DISABLED: no watermark over shown messages, whatever the domain sets. */
    var isWatermarkDisabled: Boolean = false
        private set

    override fun loadProperties(pro: Properties) {
        pro.getProperty("FEATURE_WATERMARK_DISABLED")?.let { isWatermarkDisabled = java.lang.Boolean.parseBoolean(it) }
        pro.getProperty("FEATURE_SAVE_TO_MOBILE_ALLOWED")?.let { isSaveToMobileAllowed = java.lang.Boolean.parseBoolean(it) }
    }
}
