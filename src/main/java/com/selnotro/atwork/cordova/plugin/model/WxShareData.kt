/*
 * Share request parsed from JSON, with optional nested media whose url takes precedence. The type
 * string selects webpage or image sharing.
 */
package com.selnotro.atwork.cordova.plugin.model

import com.selnotro.atwork.infrastructure.utils.StringUtils
import com.selnotro.atwork.manager.share.model.WxShareType
import com.google.gson.annotations.SerializedName

class WxShareData(@SerializedName("app_id")private var appId: String? = null,
                  @SerializedName("title")private var title: String? = null,
                  @SerializedName("url")private var url: String? = null,
                  @SerializedName("description")private var description: String? = null,
                  @SerializedName("thumb")private var thumb: String? = null,
                  @SerializedName("scene")private var scene: Int = 0,
                  @SerializedName("type")private var type: String? = null,
                  @SerializedName("data")private var data: WxShareMedia? = null,
        ) {


    fun getAppId() = appId

    fun getTitle() = title

    fun getDescription() = description

    fun getThumb() = thumb

    fun getScene() = scene

    fun getData() = data

    /**
     * Prefers data.url. With data {"url":"b"} and url "a" the result is "b". With no data, or a
     * null nested url, it falls back to "a".
     */
    fun getUrl(): String? {

        return this.data?.getUrl() ?: url
    }

    /**
     * A missing or empty type counts as a webpage share. Otherwise the comparison with WEBPAGE
     * ignores case.
     */
    fun isWebpageType(): Boolean {
        return if (StringUtils.isEmpty(type)) {
            true
        } else WxShareType.WEBPAGE.toString().equals(type, ignoreCase = true)

    }

    /**
     * Unlike isWebpageType, a null type gives false here.
     */
    fun isImageType(): Boolean {
        return WxShareType.IMAGE.toString().equals(type, ignoreCase = true)
    }




    class WxShareMedia(@SerializedName("url")private var url: String? = null,
                       @SerializedName("image")private var image: String? = null) {

        fun getUrl() = url

        fun getImage() = image

    }
}
