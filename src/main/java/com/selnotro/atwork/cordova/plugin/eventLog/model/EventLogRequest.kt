package com.selnotro.atwork.cordova.plugin.eventLog.model

import com.google.gson.annotations.SerializedName

/**
 * Asks for the behavior logs of one type begun between from and to (ms; 0 leaves a bound open).
 */
class EventLogRequest(@SerializedName("type") var type: String? = null,
                      @SerializedName("from") var from: Long = 0,
                      @SerializedName("to") var to: Long = 0) {

    fun isLegal(): Boolean = !type.isNullOrEmpty()
}
