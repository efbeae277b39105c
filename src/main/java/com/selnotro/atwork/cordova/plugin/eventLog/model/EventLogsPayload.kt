/*
 * Wraps the queried behavior logs under "logs". @Expose keeps the field when only exposed fields
 * are serialized.
 */
package com.selnotro.atwork.cordova.plugin.eventLog.model

import com.selnotro.atwork.infrastructure.model.log.behavior.BehaviorLog
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EventLogsPayload(@Expose @SerializedName("logs") private val logs: List<BehaviorLog>)
