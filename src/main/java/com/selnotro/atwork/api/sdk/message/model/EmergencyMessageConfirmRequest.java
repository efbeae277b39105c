package com.selnotro.atwork.api.sdk.message.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The reply to an emergency message. The message (delivery) id goes in the URL; only the exposed
 * fields make the body.
 */
public class EmergencyMessageConfirmRequest {

    public enum Type {
        /**
         * The recipient will handle it.
         */
        SERVE,

        /**
         * The recipient declines.
         */
        SERVE_NO
    }

    public String messageId;

    @Expose
    @SerializedName("from")
    public String from;

    @Expose
    @SerializedName("org_id")
    public String orgId;

    @Expose
    @SerializedName("type")
    public Type type;

    @Expose
    @SerializedName("plan_id")
    public String planId;

    public static EmergencyMessageConfirmRequest newRequest() {
        return new EmergencyMessageConfirmRequest();
    }

    public EmergencyMessageConfirmRequest setDeliveryId(String deliveryId) {
        this.messageId = deliveryId;
        return this;
    }

    public EmergencyMessageConfirmRequest setFrom(String from) {
        this.from = from;
        return this;
    }

    public EmergencyMessageConfirmRequest setOrgId(String orgId) {
        this.orgId = orgId;
        return this;
    }

    public EmergencyMessageConfirmRequest setType(Type type) {
        this.type = type;
        return this;
    }

    public EmergencyMessageConfirmRequest setPlanId(String planId) {
        this.planId = planId;
        return this;
    }
}
