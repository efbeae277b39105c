/*
 * States of uploading and downloading a message's file, each ending done, failed or cancelled.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.chat;

/**
 * 文件消息的传输状态
 */
public enum FileStatus {

    NOT_SENT,

    SENDING,

    SENDED,

    SEND_FAIL,

    SEND_CANCEL,

    NOT_DOWNLOAD,

    DOWNLOADING,

    DOWNLOADED,

    DOWNLOAD_FAIL,

    DOWNLOAD_CANCEL
}
