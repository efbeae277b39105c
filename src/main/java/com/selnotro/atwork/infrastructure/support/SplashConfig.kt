/*
 * Reads two splash settings: a pure image background flag that defaults to false and a company URL
 * flag that defaults to true. Each changes only when its key is present.
 */
package com.selnotro.atwork.infrastructure.support

import java.util.Properties

class SplashConfig(): BaseConfig() {

    var pureImgBg: Boolean = false
        private set


    var needCompanyUrl: Boolean = true
        private set


    override fun loadProperties(pro: Properties) {
        val pureImgBgString = pro.getProperty("SPLASH_PURE_IMG_BG")
        if (pureImgBgString != null) {
            pureImgBg = java.lang.Boolean.parseBoolean(pureImgBgString)
        }


        val needCompanyUrlString = pro.getProperty("SPLASH_NEED_COMPANY_URL")
        // Any present value other than true, in any letter case, sets needCompanyUrl to false.
        if (needCompanyUrlString != null) {
            needCompanyUrl = java.lang.Boolean.parseBoolean(needCompanyUrlString)
        }
    }
}
