/*
 * Keeps one process-wide map from request id to the time it was marked. isNewRequest only checks
 * whether the id is present, so an id counts as sent only after markRequest, until clear.
 */
package com.selnotro.atwork.api.sdk.net

/**
 * 记录已发出的请求 id，用于判断相同请求是否已发出过
 */
object RequestDeduplicator {
    private val requestTimes : HashMap<String, Long> = HashMap()

    fun isNewRequest(requestId: String): Boolean {
        return !requestTimes.containsKey(requestId)
    }

    fun markRequest(requestId: String) {
        requestTimes[requestId] = System.currentTimeMillis()
    }

    fun clear() {
        requestTimes.clear()
    }
}
