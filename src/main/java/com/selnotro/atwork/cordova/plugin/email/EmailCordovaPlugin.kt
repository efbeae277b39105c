/*
 * Bridges two web-side actions to the mail helper: one checks a JSON list of recipients and opens
 * a compose screen, the other opens the local mail app. execute picks the handler by action name.
 * composeEmail parses the first argument into an EmailRequest and stops at the first check that
 * fails, sending an error code to the callback.
 */
package com.selnotro.atwork.cordova.plugin.email

import com.selnotro.atwork.AtworkApplication
import com.selnotro.atwork.api.sdk.util.GsonHelper
import com.selnotro.atwork.cordova.plugin.email.model.EmailRequest
import com.selnotro.atwork.cordova.plugin.model.ErrorResult
import com.selnotro.atwork.utils.K9MailHelper
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin

class EmailCordovaPlugin : CordovaPlugin() {


    /**
     * Returning false for an unknown action lets Cordova report it as invalid. Known actions
     * always return true, even when they reply with an error.
     */
    override fun execute(action: String, rawArgs: String, callbackContext: CallbackContext): Boolean {
        return when(action) {
            "writeEmail" -> composeEmail(rawArgs, callbackContext)
            "openEmail" -> openEmail(rawArgs, callbackContext)
            else -> false
        }
    }

    private fun composeEmail(args: String, callbackContext: CallbackContext): Boolean {
        val emailModel = GsonHelper.fromJsonArray(args, EmailRequest::class.java)
        if (emailModel == null) {
            callbackContext.error(ErrorResult(-1))
            return true
        }

        if (!emailModel.isLegal()) {
            callbackContext.error(ErrorResult(-1))
            return true
        }

        // Code 10001 tells a missing mail account apart from bad input, which gets -1.
        if(!K9MailHelper.hasK9Accounts(AtworkApplication.baseContext)) {
            callbackContext.error(ErrorResult(10001))
            return true
        }

        K9MailHelper.composeTo(cordova.activity, emailModel.getAddressList())
        return true
    }

    private fun openEmail(args: String, callbackContext: CallbackContext): Boolean {
        K9MailHelper.initK9Mail(AtworkApplication.baseContext);
        K9MailHelper.openEmailChat(cordova.activity, false, K9MailHelper.getLocalEmailApp(AtworkApplication.baseContext))
        return true
    }



}
