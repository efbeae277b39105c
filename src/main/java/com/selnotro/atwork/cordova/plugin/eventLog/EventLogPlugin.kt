/*
 * Serves two web-side queries about behavior logs. getEventLogs parses and checks a request, reads
 * the matching logs from the log DAO on a pooled executor, and returns them as a JSON object under
 * "logs". getTodayUseDuration asks the behavior log manager for today's usage and replies through
 * a callback wrapper. Both replies arrive after execute returns, so execute only signals whether
 * the action name was known.
 */
package com.selnotro.atwork.cordova.plugin.eventLog

import android.annotation.SuppressLint
import android.os.AsyncTask
import com.velbevan.executor.ExecutorProvider
import com.velbevan.db.service.dao.LogDao
import com.selnotro.atwork.api.sdk.util.GsonHelper
import com.selnotro.atwork.cordova.plugin.eventLog.model.EventLogRequest
import com.selnotro.atwork.cordova.plugin.eventLog.model.EventLogsPayload
import com.selnotro.atwork.cordova.plugin.eventLog.model.UseDurationPayload
import com.selnotro.atwork.cordova.plugin.model.ErrorResult
import com.selnotro.atwork.infrastructure.model.log.behavior.BehaviorLog
import com.selnotro.atwork.infrastructure.utils.JsonUtil
import com.selnotro.atwork.manager.b.SuccessCallback
import com.selnotro.atwork.modules.behavior.manager.BehaviorLogManager
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.json.JSONObject

class EventLogPlugin : CordovaPlugin() {

    override fun execute(action: String, rawArgs: String, callbackContext: CallbackContext): Boolean {
        when(action) {
            "getEventLogs" -> queryEventLogs(rawArgs, callbackContext)
            "getTodayUseDuration" -> queryTodayUseDuration(callbackContext)
            else -> return false
        }
        return true
    }

    private fun queryTodayUseDuration(callbackContext: CallbackContext) {
        BehaviorLogManager.getInstance().getTodayUseDuration(DurationCallback(callbackContext))
    }


    /**
     * The lint warning is suppressed because the task is a nested class, not an inner one, so it
     * holds only the request and the callback and not the plugin.
     */
    @SuppressLint("StaticFieldLeak")
    private fun queryEventLogs(rawArgs: String, callbackContext: CallbackContext) {
        val eventLogRequest = GsonHelper.fromJsonArray(rawArgs, EventLogRequest::class.java)
        if (eventLogRequest == null) {
            callbackContext.error(ErrorResult(-1))
            return
        }

        if (!eventLogRequest.isLegal()) {
            callbackContext.error(ErrorResult(-1))
            return
        }

        // The database read runs off the calling thread, and the callback is answered later in
        // onPostExecute.
        EventLogQueryTask(eventLogRequest, callbackContext).executeOnExecutor(ExecutorProvider.getExecutor())
    }


    private class EventLogQueryTask(private val request: EventLogRequest, private val callbackContext: CallbackContext) : AsyncTask<Void?, Void?, List<BehaviorLog>>() {

        override fun doInBackground(vararg params: Void?): List<BehaviorLog> {
            return queryLogs(*params)
        }

        /**
         * This runs on the main thread after the query finishes. The payload is turned into a
         * string and then parsed into a JSONObject for the callback.
         */
        override fun onPostExecute(result: List<BehaviorLog>) {
            val json = JsonUtil.toJsonExposedOnly(EventLogsPayload(result))
            callbackContext.success(JSONObject(json))

        }

        private fun queryLogs(vararg params: Void?): List<BehaviorLog> {
            return LogDao.getLogsByType(request.type, request.from, request.to)
        }

    }


    /**
     * Adapts the manager's success callback to the Cordova callback by wrapping the duration in a
     * payload.
     */
    private class DurationCallback(private val callbackContext: CallbackContext) : SuccessCallback<Long> {


        override fun onSuccess(duration: Long) {
            onDuration(duration)
        }


        private fun onDuration(duration: Long) {
            callbackContext.success(UseDurationPayload(duration))
        }

    }


}
