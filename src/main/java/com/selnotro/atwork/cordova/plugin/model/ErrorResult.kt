/*
 * Error body with a "code" that defaults to -1 and an optional message.
 */
package com.selnotro.atwork.cordova.plugin.model

import com.google.gson.annotations.SerializedName

open class ErrorResult(@SerializedName("code")private var code: Int = -1,
                       private var message: String? = null) {

}
