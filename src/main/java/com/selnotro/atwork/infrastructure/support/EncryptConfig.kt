/*
 * Reads two encryption flags from properties: ignoring encryption when saving images, which
 * defaults to false, and reverting to pure names, which defaults to true.
 */
package com.selnotro.atwork.infrastructure.support

import java.util.Properties

class EncryptConfig(): BaseConfig() {

    var isIgnoreEncryptImageSave: Boolean = false
        private set

    var isRevertNamePure: Boolean = true
        private set


    override fun loadProperties(pro: Properties) {
        val ignoreEncryptImageSaveString = pro.getProperty("ENCRYPT_CONFIG_IMAGE_SAVE_IGNORING_ENCRYPT")
        if (ignoreEncryptImageSaveString != null) {
            // A present key with any value other than true, in any letter case, sets the flag to
            // false; an absent key keeps the default.
            isIgnoreEncryptImageSave = java.lang.Boolean.parseBoolean(ignoreEncryptImageSaveString)
        }

        val revertNamePureString = pro.getProperty("ENCRYPT_CONFIG_REVERT_NAME_PURE")
        if (revertNamePureString != null) {
            isRevertNamePure = java.lang.Boolean.parseBoolean(revertNamePureString)
        }
    }
}
