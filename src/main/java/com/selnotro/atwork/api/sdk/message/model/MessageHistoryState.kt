/*
 * Mutable holder for fetched messages, a more-pages flag, a total count and an optional raw
 * ApiResponse.
 */
package com.selnotro.atwork.api.sdk.message.model

import com.selnotro.atwork.api.sdk.net.ApiResponse
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage

class MessageHistoryState {
    var messages: List<ChatPostMessage> = mutableListOf()
    var hasMore = false
    var total = 0
    var response: ApiResponse? = null
}
