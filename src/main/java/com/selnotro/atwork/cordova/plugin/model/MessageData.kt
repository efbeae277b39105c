/*
 * JSON body with a single "message" string, empty by default.
 */
package com.selnotro.atwork.cordova.plugin.model

import com.google.gson.annotations.SerializedName

class MessageData(@SerializedName("message")private var message: String = "") {


}
