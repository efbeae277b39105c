/*
 * Holds the address from JSON key bluetooth_address, which starts as an empty string rather than
 * null when absent.
 */
package com.selnotro.atwork.cordova.plugin.zebra.bluetooth;

import com.google.gson.annotations.SerializedName;

public final class BluetoothInfo {

    @SerializedName("bluetooth_address")
    private String bluetoothAddress = "";

    public final String getBluetoothAddress() {
        return bluetoothAddress;
    }

}
