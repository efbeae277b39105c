/*
 * Gson target for the scanner_id argument; it stays -1 when the key is absent.
 */
package com.selnotro.atwork.cordova.plugin.zebra.bluetooth

import com.google.gson.annotations.SerializedName

class ScannerIdRequest(
    @SerializedName("scanner_id")
    var scannerId: Int = -1
) {
}
