/*
 * Holds the comma-separated recipient string sent from the web side and checks each piece with the
 * chat email test.
 */
package com.selnotro.atwork.cordova.plugin.email.model

import com.selnotro.atwork.modules.chat.helper.ChatTextManager
import com.google.gson.annotations.SerializedName

class EmailRequest(@SerializedName("emails")private var address: String? = null) {

    fun getAddressList() : List<String>? {
        return address?.split(",")
    }

    fun isLegal(): Boolean {
        val addresses = getAddressList()
        addresses?.let {
            for (e in it) {
                if (!ChatTextManager.getDefaultInstance().isEmail(e)) {
                    return false
                }
            }

            return true
        }

        return false
    }


}
