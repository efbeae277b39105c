package com.selnotro.atwork.api.sdk.message.model

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON
import com.google.gson.annotations.SerializedName

/**
 * 拉取离线消息返回结果
 */
class QueryMessageHistoryResponse(
    @SerializedName("result")
    val result: MessageHistoryResult? = null
) : BasicResponseJSON()
