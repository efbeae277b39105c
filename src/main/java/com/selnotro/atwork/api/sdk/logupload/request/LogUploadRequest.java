/*
 * Holds the list of behavior logs that LogUploader sends under the key logs. The private
 * constructor means instances come only from newBuilder().setLogs(...).build().
 */
package com.selnotro.atwork.api.sdk.logupload.request;

import com.selnotro.atwork.infrastructure.model.log.behavior.BehaviorLog;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LogUploadRequest {

    @SerializedName("logs")
    @Expose
    public List<BehaviorLog> logs;

    private LogUploadRequest(LogUploadRequestBuilder builder) {
        // The builder's list is taken by reference, not copied; without a setLogs call, logs stays
        // null.
        this.logs = builder.logs;
    }

    public static LogUploadRequestBuilder newBuilder() {
        return new LogUploadRequestBuilder();
    }

    public static final class LogUploadRequestBuilder {
        private List<BehaviorLog> logs;

        private LogUploadRequestBuilder() {
        }

        public LogUploadRequestBuilder setLogs(List<BehaviorLog> logs) {
            this.logs = logs;
            return this;
        }

        public LogUploadRequest build() {
            return new LogUploadRequest(this);
        }
    }
}
