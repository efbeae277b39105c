/*
 * Carries the same device_id and device_password pair as DeviceCredentials, plus a record_index
 * that defaults to 0.
 */
package com.selnotro.atwork.infrastructure.model.device

import com.google.gson.annotations.SerializedName

class DeviceRecord(
        @SerializedName("device_id")
        private var deviceId: String = "",
        @SerializedName("device_password")
        private var devicePassword: String = "",
        @SerializedName("record_index")
        private var recordIndex: Int = 0
) {
}
