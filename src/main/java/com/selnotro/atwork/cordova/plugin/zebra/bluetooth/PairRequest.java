package com.selnotro.atwork.cordova.plugin.zebra.bluetooth;

import com.google.gson.annotations.SerializedName;

/**
 * The page's request for a pairing barcode: the Bluetooth host the scanner should pair with.
 */
public class PairRequest {

    @SerializedName("pair_info")
    public BluetoothInfo pairInfo;
}
