package com.selnotro.atwork.infrastructure.support

import android.content.Context
import java.util.Properties

/**
 * Behaviour log (usage statistics) switches: whether logs are kept, how often the open log entries
 * are refreshed, and how long to wait between uploads.
 */
class BehaviorLogConfig : BaseConfig() {

    var isEnable: Boolean = false
        private set

    /**
     * Milliseconds between two refreshes of the open logs' end time.
     */
    var timerInterval: Long = 60 * 1000L
        private set

    /**
     * Milliseconds that must pass after an upload before the next one.
     */
    private var uploadInterval: Long = 60 * 60 * 1000L

    fun getUploadInterval(context: Context): Long {
        return uploadInterval
    }

    override fun loadProperties(pro: Properties) {
        val enableString = pro.getProperty("BEHAVIOR_LOG_ENABLE")
        if (enableString != null) {
            isEnable = java.lang.Boolean.parseBoolean(enableString)
        }

        val timerIntervalString = pro.getProperty("BEHAVIOR_LOG_TIMER_INTERVAL")
        if (timerIntervalString != null) {
            timerInterval = java.lang.Long.parseLong(timerIntervalString)
        }

        val uploadIntervalString = pro.getProperty("BEHAVIOR_LOG_UPLOAD_INTERVAL")
        if (uploadIntervalString != null) {
            uploadInterval = java.lang.Long.parseLong(uploadIntervalString)
        }
    }
}
