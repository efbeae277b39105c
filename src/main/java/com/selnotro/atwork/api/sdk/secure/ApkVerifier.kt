/*
 * Asks the server about this installed APK. It sends the APK's MD5 in a GET URL and, on success,
 * parses the reply into ApkVerifyInfoResponse on the returned ApiResponse.
 */
package com.selnotro.atwork.api.sdk.secure

import android.content.Context
import com.selnotro.atwork.api.sdk.UrlConstantManager
import com.selnotro.atwork.api.sdk.util.GsonHelper
import com.selnotro.atwork.api.sdk.net.ApiResponse
import com.selnotro.atwork.api.sdk.net.HttpClient
import com.selnotro.atwork.api.sdk.secure.model.response.ApkVerifyInfoResponse
import com.selnotro.atwork.infrastructure.utils.VerifyApkUtil

object ApkVerifier {

    fun verifyApk(context: Context): ApiResponse {

        // Lowercasing gives the URL the same hash text whatever letter case VerifyApkUtil returns.
        val md5 = VerifyApkUtil.getApkMd5(context).lowercase()

        var url = UrlConstantManager.getInstance().apkVerifyInfoUrl
        // The template takes a single placeholder, the hash.
        url = String.format(url, md5)

        val httpResponse = HttpClient.getInstance().get(url)

        if (httpResponse.isSuccess) {
            val response = GsonHelper.fromJsonOrNull(httpResponse.result, ApkVerifyInfoResponse::class.java)
            httpResponse.resultResponse = response
        }

        return httpResponse
    }
}
