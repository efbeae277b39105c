/*
 * Holds one behaviour-log record in the shape Gson maps to and from JSON keys such as key_id and
 * begin_time, with a Builder as the other way to fill it. The Builder gathers values in its own
 * private fields, and build() hands the builder to the private constructor, which copies each
 * value across. endTime starts at -1 on both sides, so a record built without setEndTime stays
 * open. The transient fields carry only local bookkeeping and are not part of the JSON.
 */
package com.selnotro.atwork.infrastructure.model.log.behavior;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.employee.Position;

import java.util.List;

/**
 * 行为日志: one tracked action (a visit from beginTime to endTime, or an instant click), uploaded
 * in batches. keyId groups the open visits of the same thing.
 */
public class BehaviorLog {

    @Expose
    @SerializedName("id")
    public String mId;

    @Expose
    @SerializedName("key_id")
    public String keyId;

    @Expose
    @SerializedName("type")
    public Type mType;

    /**
     * Gson maps this by constant name as well, so the JSON carries "NORMAL" or "LOCAL".
     */
    @Expose
    @SerializedName("status")
    public Status mStatus;

    @Expose
    @SerializedName("begin_time")
    public long beginTime;

    /**
     * -1 while the visit is still open.
     */
    @Expose
    @SerializedName("end_time")
    public long endTime = -1;

    @Expose
    @SerializedName("target_id")
    public String targetId;

    @Expose
    @SerializedName("domain_id")
    public String domainId;

    @Expose
    @SerializedName("org_code")
    public String orgCode;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("url")
    public String url;

    @Expose
    @SerializedName("device_id")
    public String deviceId;

    @Expose
    @SerializedName("device_model")
    public String deviceModel;

    @Expose
    @SerializedName("os_version")
    public String osVersion;

    @Expose
    @SerializedName("platform")
    public Platform platform;

    @Expose
    @SerializedName("client_version_code")
    public String clientVersionCode;

    @Expose
    @SerializedName("client_version_name")
    public String clientVersionName;

    @Expose
    @SerializedName("client_build_no")
    public String clientBuildNo;

    @Expose
    @SerializedName("network")
    public String network;

    @Expose
    @SerializedName("positions")
    public List<Position> positions;

    /**
     * Local state only, kept in the log table.
     */
    public transient boolean mUploaded;

    /**
     * The day of beginTime ("yyyy-MM-dd"), kept in the log table.
     */
    public transient String mDay;

    /**
     * Used by Gson and by code that fills the public fields directly. The field initialiser still
     * applies, so endTime starts at -1 here too.
     */
    public BehaviorLog() {
    }

    /**
     * Copies every builder value one for one. positions, mUploaded and mDay have no builder
     * setter, so a built log leaves them null, false and null until they are set on the object
     * itself.
     */
    private BehaviorLog(Builder builder) {
        this.mId = builder.id;
        this.keyId = builder.keyId;
        this.mType = builder.type;
        this.mStatus = builder.status;
        this.beginTime = builder.beginTime;
        this.endTime = builder.endTime;
        this.targetId = builder.targetId;
        this.domainId = builder.domainId;
        this.orgCode = builder.orgCode;
        this.name = builder.name;
        this.url = builder.url;
        this.deviceId = builder.deviceId;
        this.deviceModel = builder.deviceModel;
        this.osVersion = builder.osVersion;
        this.platform = builder.platform;
        this.clientVersionCode = builder.clientVersionCode;
        this.clientVersionName = builder.clientVersionName;
        this.clientBuildNo = builder.clientBuildNo;
        this.network = builder.network;
    }

    /**
     * A new builder is empty apart from endTime. Each setter returns the same builder so calls
     * chain, as in newBuilder().setType(Type.VISIT).setBeginTime(t).build().
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * build() does not reset the builder. Calling build() again on the same builder yields a
     * further log with the values it currently holds.
     */
    public static final class Builder {
        private String id;
        private String keyId;
        private Type type;
        private Status status;
        private long beginTime;
        /**
         * Must match the field default in BehaviorLog. Otherwise a log built without setEndTime
         * would not read as an open visit.
         */
        private long endTime = -1;
        private String targetId;
        private String domainId;
        private String orgCode;
        private String name;
        private String url;
        private String deviceId;
        private String deviceModel;
        private String osVersion;
        private Platform platform;
        private String clientVersionCode;
        private String clientVersionName;
        private String clientBuildNo;
        private String network;

        private Builder() {
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setKeyId(String keyId) {
            this.keyId = keyId;
            return this;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setStatus(Status status) {
            this.status = status;
            return this;
        }

        public Builder setBeginTime(long beginTime) {
            this.beginTime = beginTime;
            return this;
        }

        public Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder setTargetId(String targetId) {
            this.targetId = targetId;
            return this;
        }

        public Builder setDomainId(String domainId) {
            this.domainId = domainId;
            return this;
        }

        public Builder setOrgCode(String orgCode) {
            this.orgCode = orgCode;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
            return this;
        }

        public Builder setOsVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        public Builder setPlatform(Platform platform) {
            this.platform = platform;
            return this;
        }

        public Builder setClientVersionCode(String clientVersionCode) {
            this.clientVersionCode = clientVersionCode;
            return this;
        }

        public Builder setClientVersionName(String clientVersionName) {
            this.clientVersionName = clientVersionName;
            return this;
        }

        public Builder setClientBuildNo(String clientBuildNo) {
            this.clientBuildNo = clientBuildNo;
            return this;
        }

        public Builder setNetwork(String network) {
            this.network = network;
            return this;
        }

        /**
         * Each call makes a new BehaviorLog from the builder's current values. Two calls with no
         * change in between give two distinct objects with equal fields.
         */
        public BehaviorLog build() {
            return new BehaviorLog(this);
        }
    }
}
