/*
 * Drives one chat file upload for a FileTransferChatMessage. Success stores the returned media id,
 * marks the file SENDED and posts the message through BingRoomManager. Failure marks the file
 * SEND_FAIL or SEND_CANCEL, sets Not_Send and records the delivery id in SessionManager. Every
 * stage broadcasts a reply refresh, and both outcomes unregister this listener.
 */
package com.selnotro.atwork.modules.bing.callback.upload;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.manager.BingRoomManager;
import com.selnotro.atwork.modules.bing.util.BingBroadcastSender;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.utils.ToastUtil;

public class FileTransferUploadCallback implements MediaCenterNetManager.UploadListener {

    private FileTransferChatMessage fileMessage;


    public FileTransferUploadCallback(FileTransferChatMessage fileMessage) {
        this.fileMessage = fileMessage;
    }

    @Override
    public String getMsgId() {
        // The delivery id keys this upload in MediaCenterNetManager, including the cancelTransfer
        // call on failure.
        return fileMessage.deliveryId;
    }

    @Override
    public MediaCenterNetManager.UploadType getUploadType() {
        return MediaCenterNetManager.UploadType.CHAT_FILE;
    }

    @Override
    public void uploadSuccess(String mediaId) {
        //上传成功
        fileMessage.mediaId = mediaId;
        fileMessage.fileStatus = FileStatus.SENDED;

        // The refresh broadcast goes out before sendPostMessage is called.
        BingBroadcastSender.sendReplyRefresh();
        // 3.发送文件消息
        BingRoomManager.getInstance().sendPostMessage(fileMessage);

        MediaCenterNetManager.removeUploadListener(this);
    }

    @Override
    public void uploadFailed(int errorCode, String errorMsg, boolean isNeedReturn) {
        // Code -99 marks SEND_CANCEL without a toast or cancelTransfer. Other codes show a toast,
        // mark SEND_FAIL and cancel the transfer by delivery id.
        if (errorCode != -99) {
            ToastUtil.showToastById(R.string.upload_file_error);
            fileMessage.fileStatus = FileStatus.SEND_FAIL;
            MediaCenterNetManager.cancelTransfer(getMsgId());
        } else {
            fileMessage.fileStatus = FileStatus.SEND_CANCEL;
        }
        fileMessage.chatStatus = ChatStatus.Not_Send;
        BingBroadcastSender.sendReplyRefresh();
        MediaCenterNetManager.removeUploadListener(this);

        // Unlike the image and voice callbacks, the failure is also recorded in SessionManager by
        // delivery id.
        SessionManager.getInstance().markNotSent(fileMessage.deliveryId);
    }

    @Override
    public void uploadProgress(double progress) {
        // 更新UI
        fileMessage.progress = (int) progress;
        BingBroadcastSender.sendReplyRefresh();
    }

}
