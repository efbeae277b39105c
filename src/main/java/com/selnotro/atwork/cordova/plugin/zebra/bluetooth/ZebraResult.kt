package com.selnotro.atwork.cordova.plugin.zebra.bluetooth

import com.google.gson.annotations.SerializedName

class ZebraResult(
        @SerializedName("result")
        private var result: String? = null,
        @SerializedName("result_image")
        var resultImage: String? = null
) {

}
