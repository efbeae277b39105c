/*
 * A receipt telling a file's sender that the receiver downloaded it, with the file name and size,
 * the receiver's name and avatar, and the org. The builder's setters each write into one message
 * and return the builder for chaining. build stamps a new delivery id and the current time, then
 * returns that same object.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.notify;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.NotifyPostMessage;

import java.util.UUID;

/**
 * 文件下载回执: tells a file's sender that the receiver downloaded it.
 */
public class UserFileDownloadNotifyMessage extends NotifyPostMessage {

    /**
     * A successful download is the only operation.
     */
    public enum Operation {
        FILE_DOWNLOAD_SUCCESS
    }

    @SerializedName("body_type")
    public String mBodyType = "FILE_DOWNLOAD";

    @SerializedName("operation")
    public Operation mOperation;

    @SerializedName("name")
    public String mName;

    @SerializedName("size")
    public long mSize;

    @SerializedName("my_name")
    public String mMyName;

    @SerializedName("my_avatar")
    public String mMyAvatar;

    @SerializedName("org_id")
    public String mOrgId;

    /**
     * Each call starts a new builder with its own message.
     */
    public static UserFileDownloadNotifyBuilder newBuilder() {
        return new UserFileDownloadNotifyBuilder();
    }

    public static class UserFileDownloadNotifyBuilder {
        /**
         * build returns this same instance each time, so calling build twice gives the same object
         * with a new id and time.
         */
        private final UserFileDownloadNotifyMessage message = new UserFileDownloadNotifyMessage();

        public UserFileDownloadNotifyBuilder setOperation(Operation operation) {
            message.mOperation = operation;
            return this;
        }

        public UserFileDownloadNotifyBuilder setName(String name) {
            message.mName = name;
            return this;
        }

        public UserFileDownloadNotifyBuilder setSize(long size) {
            message.mSize = size;
            return this;
        }

        /**
         * The builder fills the sender's domain but has no setter for from.
         */
        public UserFileDownloadNotifyBuilder setFromDomain(String fromDomain) {
            message.mFromDomain = fromDomain;
            return this;
        }

        public UserFileDownloadNotifyBuilder setMyName(String myName) {
            message.mMyName = myName;
            return this;
        }

        public UserFileDownloadNotifyBuilder setMyAvatar(String myAvatar) {
            message.mMyAvatar = myAvatar;
            return this;
        }

        public UserFileDownloadNotifyBuilder setOrgId(String orgId) {
            message.mOrgId = orgId;
            return this;
        }

        /** The addressee: the file's sender. */
        public UserFileDownloadNotifyBuilder setTo(String to) {
            message.to = to;
            return this;
        }

        public UserFileDownloadNotifyBuilder setParticipantType(ParticipantType participantType) {
            // Sets the addressee's type, not the sender's.
            message.mToType = participantType;
            return this;
        }

        public UserFileDownloadNotifyMessage build() {
            // The id and time are set when build runs, not when the builder is made.
            message.deliveryId = UUID.randomUUID().toString();
            message.deliveryTime = System.currentTimeMillis();
            return message;
        }
    }
}
