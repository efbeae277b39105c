/*
 * Carries a use duration under the JSON key "duration", with a default of 0.
 */
package com.selnotro.atwork.cordova.plugin.eventLog.model

import com.google.gson.annotations.SerializedName

class UseDurationPayload(@SerializedName("duration")private var duration: Long = 0)
