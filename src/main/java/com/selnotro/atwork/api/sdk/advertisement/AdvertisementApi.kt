/*
 * Fetches the advertisement list and reports advertisement events over HTTP. Both calls read the
 * logged-in user's access token, put it into a URL template from UrlConstantManager with
 * String.format, and send the request through the shared HttpClient. Only on success is the body
 * parsed into a typed object stored on the same ApiResponse, so callers must check isSuccess
 * before reading resultResponse.
 */
package com.selnotro.atwork.api.sdk.advertisement

import android.content.Context
import com.selnotro.atwork.api.sdk.UrlConstantManager
import com.selnotro.atwork.api.sdk.advertisement.model.response.GetAdvertisesListResponse
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON
import com.selnotro.atwork.api.sdk.net.ApiResponse
import com.selnotro.atwork.api.sdk.net.HttpClient
import com.selnotro.atwork.infrastructure.model.advertisement.Advertisement
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo
import com.selnotro.atwork.infrastructure.utils.JsonUtil

object AdvertisementApi {

    /**
     * 获取广告栏列表
     */
    fun getAdvertises(context : Context, orgCode : String, kind : String): ApiResponse {
        val token = LoginUserInfo.getInstance().getLoginUserAccessToken(context)

        var url = UrlConstantManager.getInstance().advertisements
        // The template must take exactly three placeholders, filled in the order orgCode, kind,
        // token.
        url = String.format(url, orgCode, kind, token)

        val httpResponse = HttpClient.getInstance().get(url)
        if (httpResponse.isSuccess) {
            val response = JsonUtil.fromJson(httpResponse.result, GetAdvertisesListResponse::class.java)
            httpResponse.resultResponse = response
        }
        return httpResponse
    }

    /**
     * 上报广告事件
     */
    fun postAdvertisementEvent(context: Context, advertisementEvent: Advertisement) : ApiResponse {

        val token = LoginUserInfo.getInstance().getLoginUserAccessToken(context)
        var url = UrlConstantManager.getInstance().postAdvertisementsEvent()

        // This template takes only the token, so the event data travels in the body, not the URL.
        url = String.format(url, token)

        // The posted JSON uses the Gson built by Advertisement rather than JsonUtil, so that
        // builder's settings decide the event's wire format.
        val gson = Advertisement.buildGson()

        var jsonBody = gson.toJson(advertisementEvent)

        val httpResponse = HttpClient.getInstance().post(url, jsonBody)
        if (httpResponse.isSuccess) {
            val response = JsonUtil.fromJson(httpResponse.result, BasicResponseJSON::class.java)
            httpResponse.resultResponse = response
        }
        return httpResponse
    }
}
