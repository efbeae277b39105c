/*
 * Starts vendor push clients from one shared instance: init runs the HMSAgent setup, then the
 * MiPushClient registration, and each is skipped when its ClientUtils flag is off.
 */
package com.velbevan.workplus.push

import android.app.Application
import com.selnotro.atwork.infrastructure.support.AppConfig2
import com.selnotro.atwork.infrastructure.utils.ClientUtils
import com.huawei.android.hms.agent.HMSAgent
import com.xiaomi.mipush.sdk.MiPushClient

class PushManager private constructor() {

    fun init(application: Application) {
        initHms(application)
        initMiPush(application)
    }

    private fun initHms(application: Application) {
        if (!ClientUtils.isHmsPushEnabled()) return

        HMSAgent.init(application)
    }

    private fun initMiPush(application: Application) {
        if (!ClientUtils.isMiPushEnabled()) return

        MiPushClient.registerPush(application, AppConfig2.MI_PUSH_APP_ID, AppConfig2.MI_PUSH_APP_KEY)
    }

    companion object {
        var instance: PushManager
            private set

        /**
         * Runs on first use of the companion, so instance is set before any caller reads it.
         */
        init {
            instance = PushManager()
        }
    }

}
