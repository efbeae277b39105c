package com.selnotro.atwork.api.sdk.message.model

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName

/**
 * 消息历史的一页：消息原文与总条数
 */
class MessageHistoryResult(
    @SerializedName("messages")
    val messages: JsonArray? = null,

    @SerializedName("total")
    val total: Int = 0
)
