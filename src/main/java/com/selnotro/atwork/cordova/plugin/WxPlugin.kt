/*
 * Holds one CallbackContext and one app id in a companion object shared by every subclass, so the
 * getters return whatever was set last; release clears both back to null.
 */
package com.selnotro.atwork.cordova.plugin

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin

abstract class WxPlugin : CordovaPlugin() {


    companion object {
        private var callbackContext: CallbackContext? = null
        private var appId: String? = null

        fun setCallbackContext(callback: CallbackContext?) {
            callbackContext = callback
        }

        fun getCallbackContext(): CallbackContext? {
            return callbackContext
        }

        fun getAppId(): String? {
            return appId
        }

        fun setAppId(value: String?) {
            appId = value
        }

        fun release() {
            setCallbackContext(null)
            setAppId(null)
        }
    }
}
