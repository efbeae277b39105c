/*
 * Bridges Cordova JavaScript calls to ZebraManager for listing, connecting and disconnecting
 * scanners, receiving scanner events, and making pairing or reset barcode images. execute routes
 * each action name to a private handler. Handlers that take arguments parse the raw JSON with
 * GsonHelper into ScannerIdRequest or PairRequest and answer a null parse with a bare error.
 * Connect, event binding and both barcode actions first pass through requestBluetoothPermissions
 * and run only once both permissions are granted. Barcode replies go back as a ZebraResult, while
 * list and event replies go through listener objects that hold the callback context.
 */
package com.selnotro.atwork.cordova.plugin.zebra

import android.Manifest

import com.selnotro.atwork.AtworkApplication
import com.selnotro.atwork.api.sdk.util.GsonHelper
import com.selnotro.atwork.cordova.plugin.zebra.bluetooth.PairRequest
import com.selnotro.atwork.cordova.plugin.zebra.bluetooth.ScannerIdRequest
import com.selnotro.atwork.cordova.plugin.zebra.bluetooth.ZebraResult
import com.selnotro.atwork.infrastructure.permission.PermissionCallback
import com.selnotro.atwork.infrastructure.permission.PermissionManager
import com.selnotro.atwork.modules.zebra.manager.ZebraManager
import com.selnotro.atwork.utils.KeyboardUtil

import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin

class ZebraCordovaPlugin : CordovaPlugin() {


    companion object{
        private const val disconnect = "disconnect"
        private const val connect = "connect"
        private const val getScannerList = "getScannerList"
        private const val bindEventListener = "bindEventListener"
        private const val generatePairBarcode = "generatePairBarcode"
        private const val generateResetBarcode = "generateResetBarcode"
    }

    /**
     * Returns true for each known action as soon as its handler starts, even if the handler later
     * reports an error or waits on permissions; results arrive through callbackContext.
     */
    override fun execute(action: String, rawArgs: String, callbackContext: CallbackContext): Boolean {
        when (action) {
            disconnect -> {
                disconnect(rawArgs, callbackContext)
            }
            connect -> {
                connect(rawArgs, callbackContext)
            }
            getScannerList -> {
                getScannerList(callbackContext)
            }
            bindEventListener -> {
                bindEventListener(callbackContext)
            }
            generatePairBarcode -> {
                generatePairBarcode(rawArgs, callbackContext)
            }
            generateResetBarcode -> {
                generateResetBarcode(callbackContext)
            }
            else -> {
                // False tells Cordova the action is unknown, so Cordova reports the call as
                // invalid.
                return false
            }
        }

        return true
    }

    /**
     * 恢复出厂设置配对条码
     */
    private fun generateResetBarcode(callbackContext: CallbackContext) {
        requestBluetoothPermissions {
            sendResetBarcode(callbackContext)
        }
    }

    private fun sendResetBarcode(callbackContext: CallbackContext){
        val base64 = ZebraManager.generateBarcodeImageBase64(AtworkApplication.baseContext, "\u000392")
        callbackContext.success(ZebraResult("\u000392", "base64://$base64"))
    }

    /**
     * 生成配对条码
     */
    private fun generatePairBarcode(rawArgs: String, callbackContext: CallbackContext) {
        requestBluetoothPermissions {
            sendPairBarcode(rawArgs, callbackContext)
        }
    }


    private fun sendPairBarcode(args: String, callbackContext: CallbackContext) {

        // A null parse result ends the call with an error that carries no message.
        val pairRequest = GsonHelper.fromJsonArray(args, PairRequest::class.java)

        if (pairRequest == null) {
            callbackContext.error()
            return
        }

        val barcode = ZebraManager.generatePairBarcode(AtworkApplication.baseContext, pairRequest.pairInfo)

        // If the manager yields no barcode, success is still sent, with both result and
        // result_image null.
        val base64 = if (barcode != null) {
            "base64://${ZebraManager.generateBarcodeImageBase64(AtworkApplication.baseContext, barcode)}"

        } else {
            null
        }


        callbackContext.success(ZebraResult(barcode, base64))
    }


    /**
     * Runs without a permission check and sends nothing on success; only a null parse result
     * reaches the callback.
     */
    private fun disconnect(args: String, callbackContext: CallbackContext) {
        val scanRequest = GsonHelper.fromJsonArray(args, ScannerIdRequest::class.java)

        if (scanRequest == null) {
            callbackContext.error()
            return
        }

        ZebraManager.disconnectScanner(scanRequest.scannerId)
    }

    private fun connect(rawArgs: String, callbackContext: CallbackContext) {

        requestBluetoothPermissions {
            connectScanner(rawArgs, callbackContext)
        }

    }

    private fun connectScanner(args: String, callbackContext: CallbackContext) {
        val scanRequest = GsonHelper.fromJsonArray(args, ScannerIdRequest::class.java)

        if (scanRequest == null) {
            callbackContext.error()
            return
        }

        // No success or error is sent after connecting, so the JavaScript side gets no reply from
        // this handler.
        ZebraManager.connectScanner(scanRequest.scannerId)
    }

    private fun getScannerList(callbackContext: CallbackContext) {
        // The listener is given callbackContext to answer on; no permission is requested first.
        ZebraManager.fetchScannerList(ScannerListListener(callbackContext))
    }

    private fun bindEventListener(callbackContext: CallbackContext) {
        requestBluetoothPermissions {
            registerScannerEventListener(callbackContext)
        }
    }

    private fun registerScannerEventListener(callbackContext: CallbackContext) {
        ZebraManager.setScannerEventListener(ScannerEventListener(callbackContext))
    }

    /**
     * Requests the two permissions one after the other, so location is asked for only after
     * BLUETOOTH_ADMIN is granted. A denial at either step shows a permission dialog and the
     * callback context is not called.
     */
    private fun requestBluetoothPermissions(onGranted: () -> Unit) {
        PermissionManager.getInstance().apply {
            requestPermissions(cordova.activity, arrayOf(Manifest.permission.BLUETOOTH_ADMIN), object : PermissionCallback {
                override fun onGranted() {
                    PermissionManager.getInstance().apply {
                        requestPermissions(cordova.activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), object : PermissionCallback {
                            override fun onGranted() {
                               onGranted()
                            }

                            override fun onDenied(permission: String) {
                                KeyboardUtil.createPermissionDialog(cordova.activity, permission).show()
                            }
                        })
                    }
                }

                override fun onDenied(permission: String) {
                    KeyboardUtil.createPermissionDialog(cordova.activity, permission).show()
                }
            })
        }
    }
}
