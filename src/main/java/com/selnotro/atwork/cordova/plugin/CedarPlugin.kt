/*
 * Routes four Cordova actions from the web layer to DelingService: opening a door, listing device
 * ids, reading lock records and deleting lock records. Each action first passes through
 * requestLocationPermission, so the service call runs only after the location prompts are granted.
 * Actions that carry arguments parse the raw JSON string with GsonHelper.fromJsonArray into a
 * payload type, and fail the callback if nothing is parsed. Results go to listener objects that
 * each wrap the same CallbackContext, so execute returns before any answer reaches JavaScript.
 */
package com.selnotro.atwork.cordova.plugin

import android.Manifest
import com.selnotro.atwork.AtworkApplication
import com.selnotro.atwork.api.sdk.util.GsonHelper
import com.selnotro.atwork.infrastructure.permission.PermissionCallback
import com.selnotro.atwork.infrastructure.permission.PermissionManager
import com.selnotro.atwork.infrastructure.model.device.DeviceCredentials
import com.selnotro.atwork.infrastructure.model.device.DeviceRecord
import com.selnotro.atwork.infrastructure.model.device.KeyInfoPayload
import com.selnotro.atwork.modules.deling.DelingService
import com.selnotro.atwork.utils.KeyboardUtil
import org.apache.cordova.CallbackContext

class CedarPlugin : ContactPlugin() {

    /**
     * Returns true once an action name is recognised, even though its result arrives later through
     * the CallbackContext; an unrecognised name returns false, which Cordova reports as an invalid
     * action.
     */
    override fun execute(action: String, rawArgs: String, callbackContext: CallbackContext): Boolean {

        if("openDoor" == action) {

            openDoor(rawArgs, callbackContext)

            return true

        } else if("getDeviceIds" == action) {
            getDeviceIds(callbackContext)
            return true
        } else if("getLockRecord" == action) {
            getLockRecord(rawArgs, callbackContext)
            return true
        } else if("deleteLockRecord" == action) {

            deleteLockRecord(rawArgs, callbackContext)
            return true
        }


        return false
    }

    private fun deleteLockRecord(args: String, callbackContext: CallbackContext) {
        requestLocationPermission {
            removeLockRecord(args, callbackContext)
        }
    }

    private fun removeLockRecord(args: String, callbackContext: CallbackContext) {


        // A null parse result stops the call here with a bare error, so DelingService is never
        // called with a missing payload.
        val deviceCredentials = GsonHelper.fromJsonArray(args, DeviceCredentials::class.java)

        if(deviceCredentials == null) {
            callbackContext.error()
            return
        }

        // Uses the application's base context rather than the activity, and passes the
        // CallbackContext on to DeleteRecordsListener; this method itself sends nothing on
        // success.
        DelingService.deleteRecords(AtworkApplication.baseContext, deviceCredentials, DeleteRecordsListener(callbackContext))
    }

    private fun getLockRecord(args: String, callbackContext: CallbackContext) {
        requestLocationPermission {
            queryLockRecord(args, callbackContext)
        }
    }

    private fun queryLockRecord(args: String, callbackContext: CallbackContext) {


        // Parsed as DeviceRecord, unlike deleteLockRecord which parses DeviceCredentials.
        val deviceRecord = GsonHelper.fromJsonArray(args, DeviceRecord::class.java)

        if(deviceRecord == null) {
            callbackContext.error()
            return
        }

        DelingService.readRecords(AtworkApplication.baseContext, deviceRecord, ReadRecordsListener(callbackContext))
    }


    private fun getDeviceIds(callbackContext: CallbackContext) {

        requestLocationPermission {
            queryDeviceIds(callbackContext)
        }
    }

    /**
     * This action ignores rawArgs, and the status query is handed CheckStatusHandler wrapping the
     * callback.
     */
    private fun queryDeviceIds(callbackContext: CallbackContext) {

        DelingService.checkStatus(AtworkApplication.baseContext, CheckStatusHandler(callbackContext))
    }

    private fun openDoor(args: String, callbackContext: CallbackContext) {
        requestLocationPermission {
            parseOpenDoor(args, callbackContext)
        }
    }

    /**
     * Follows the same parse-then-dispatch pattern as the record actions, passing the parsed
     * KeyInfoPayload to dispatchOpenDoor.
     */
    private fun parseOpenDoor(args: String, callbackContext: CallbackContext) {
        val keyInfo = GsonHelper.fromJsonArray(args, KeyInfoPayload::class.java)

        if(keyInfo == null) {
            callbackContext.error()
            return
        }

        dispatchOpenDoor(keyInfo, callbackContext)
    }

    // Fine location is requested first, then coarse location; the callback runs only when both are granted
    private fun requestLocationPermission(onGrantedCallback: () -> Unit) {
        // The coarse request starts only inside the fine request's onGranted, so denying fine
        // location never triggers the coarse prompt.
        PermissionManager.getInstance().request(cordova.activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), object: PermissionCallback {
            override fun onGranted() {
                PermissionManager.getInstance().request(cordova.activity, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), object: PermissionCallback {
                    override fun onGranted() {
                        onGrantedCallback()
                    }

                    override fun onDenied(permission: String) {
                        // Either denial shows a dialog for the denied permission and skips
                        // onGrantedCallback, so the pending action does not run.
                        KeyboardUtil.createPermissionDialog(cordova.activity, permission).show()
                    }

                })
            }

            override fun onDenied(permission: String) {
                KeyboardUtil.createPermissionDialog(cordova.activity, permission).show()
            }

        })
    }


    private fun dispatchOpenDoor(keyInfo: KeyInfoPayload, callbackContext: CallbackContext) {

        DelingService.openDoor(AtworkApplication.baseContext, keyInfo, OpenDoorListener(callbackContext))

    }

}
