// Stand-in for the Tang (QSY) conference SDK's session error report.
package com.tang.gnettangsdk;

public class CGNetTangSessionErrorInfo {

    private final GNetTangSessionType sessionType;
    private final long messageId;

    public CGNetTangSessionErrorInfo(GNetTangSessionType sessionType, long messageId) {
        this.sessionType = sessionType;
        this.messageId = messageId;
    }

    public GNetTangSessionType getSessionType() {
        return sessionType;
    }

    public long getMessageID() {
        return messageId;
    }
}
