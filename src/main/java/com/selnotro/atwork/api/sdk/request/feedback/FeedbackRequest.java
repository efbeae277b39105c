/*
 * Gson body for the client-id feedback post sent by FeedbackSender.sendFeedbackByClient. It shares
 * the feedback, device, system version and product version keys with FeedbackInfo but has no name,
 * and it adds the configured tenant id, the client id and a platform value.
 */
package com.selnotro.atwork.api.sdk.request.feedback;

import android.os.Build;

import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.google.gson.annotations.SerializedName;

public class FeedbackRequest {

    @SerializedName("feedback")
    public String feedback;

    @SerializedName("tenant_id")
    public String tenantId;

    @SerializedName("client_id")
    public String clientId;

    @SerializedName("device")
    public String device;

    @SerializedName("system_version")
    public String systemVersion;

    @SerializedName("product_version")
    public String productVersion;

    @SerializedName("device_platform")
    public String devicePlatform;

    public static FeedbackRequest create(String feedback, String productVersion, String clientId) {
        FeedbackRequest request = new FeedbackRequest();
        // trim() makes a null feedback throw NullPointerException, and only the feedback text is
        // trimmed.
        request.feedback = feedback.trim();
        request.device = Build.MODEL;
        request.systemVersion = Build.VERSION.RELEASE;
        request.productVersion = productVersion;
        request.clientId = clientId;
        request.tenantId = AppConfig2.DOMAIN_ID;
        // Always the literal "Android", whatever the device.
        request.devicePlatform = "Android";
        return request;
    }
}
