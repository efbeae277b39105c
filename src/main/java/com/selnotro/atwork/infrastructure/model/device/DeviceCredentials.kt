/*
 * Gson model pairing device_id with device_password; both are private and default to empty
 * strings.
 */
package com.selnotro.atwork.infrastructure.model.device

import com.google.gson.annotations.SerializedName

class DeviceCredentials(
        @SerializedName("device_id")
        private var deviceId: String = "",
        @SerializedName("device_password")
        private var devicePassword: String = ""
) {
}
