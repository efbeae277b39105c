/*
 * Gson model with an untyped key_info list, a mode defaulting to -1, and a nullable user_id.
 */
package com.selnotro.atwork.infrastructure.model.device

import com.google.gson.annotations.SerializedName

class KeyInfoPayload(
        @SerializedName("key_info")
        private var keyInfoList: List<Any> = emptyList(),
        @SerializedName("mode")
        private var mode: Int = -1,
        @SerializedName("user_id")
        private var userId: String? = ""
) {
}
