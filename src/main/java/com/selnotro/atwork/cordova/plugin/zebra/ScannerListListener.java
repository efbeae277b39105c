package com.selnotro.atwork.cordova.plugin.zebra;

import com.selnotro.atwork.cordova.plugin.zebra.bluetooth.BluetoothInfo;

import org.apache.cordova.CallbackContext;

import java.util.List;

/**
 * Sends the scanners ZebraManager finds to the page, as a JSON list.
 */
public class ScannerListListener {

    private final CallbackContext callbackContext;

    public ScannerListListener(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    public void onScannerList(List<BluetoothInfo> scanners) {
        callbackContext.success(scanners);
    }
}
