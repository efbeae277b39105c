/*
 * Holds authKey and api read from a JSON object. parse returns null for a null input; otherwise it
 * turns the object into a string and maps it with JsonUtil, both fields defaulting to empty.
 */
package com.selnotro.atwork.infrastructure.beeworks

import com.selnotro.atwork.infrastructure.utils.JsonUtil
import com.google.gson.annotations.SerializedName

import org.json.JSONObject

class BeeworksAuth {

    @SerializedName("authKey")
    private var authKey = ""

    @SerializedName("api")
    private var api = ""

    companion object {

        fun parse(authJson: JSONObject?): BeeworksAuth? {
            if (authJson == null) {
                return null
            }

            return JsonUtil.fromJson(authJson.toString(), BeeworksAuth::class.java)
        }
    }
}
