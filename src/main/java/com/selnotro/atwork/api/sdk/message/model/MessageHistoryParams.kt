package com.selnotro.atwork.api.sdk.message.model

/**
 * Holds read-only offset, limit, orgCode and appId values, fixed when the object is built.
 */
class MessageHistoryParams (
        val offset: Int,
        val limit: Int,
        val orgCode: String,
        val appId: String
)
