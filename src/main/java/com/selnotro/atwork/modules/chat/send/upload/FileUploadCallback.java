/*
 * Tracks the upload of one chat file and moves its message through its states. Progress updates
 * the percentage and success records the server id and hands the message to ChatMessageDispatcher
 * to be sent. Failure marks the message not sent. Success and failure both unregister this
 * listener and drop the delivery id from the session's media ids.
 */
package com.selnotro.atwork.modules.chat.send.upload;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.helper.BurnReadHelper;
import com.selnotro.atwork.modules.chat.helper.FileTransferHelper;
import com.selnotro.atwork.modules.chat.send.ChatMessageDispatcher;
import com.selnotro.atwork.utils.ToastUtil;

public class FileUploadCallback implements MediaCenterNetManager.UploadListener {

    private FileTransferChatMessage fileMessage;
    private Session session;


    public FileUploadCallback(Session session, FileTransferChatMessage fileMessage) {
        this.session = session;
        this.fileMessage = fileMessage;
    }

    @Override
    public String getMsgId() {
        // The delivery id names this upload to MediaCenterNetManager, and cancelTransfer below
        // uses the same key.
        return fileMessage.deliveryId;
    }

    @Override
    public MediaCenterNetManager.UploadType getUploadType() {
        return MediaCenterNetManager.UploadType.CHAT_FILE;
    }

    @Override
    public void uploadSuccess(String fileId) {
        // The server id is stored before dispatch so the message that goes out carries it.
        fileMessage.mediaId = fileId;
        fileMessage.fileStatus = FileStatus.SENDED;
        BurnReadHelper.refreshUi();
        ChatMessageDispatcher.dispatch(session, fileMessage);
        FileTransferHelper.saveFileTransferMessage(fileMessage);
        MediaCenterNetManager.removeUploadListener(this);
        SessionManager.getInstance().removeMediaId(session.identifier, fileMessage.deliveryId);


    }

    @Override
    public void uploadFailed(int statusCode, String errorStr, boolean isCtrl) {
        // Any status other than -99 shows the upload error toast, marks the file SEND_FAIL and
        // cancels the transfer. -99 only marks it SEND_CANCEL, with no toast or cancel.
        if(-99 != statusCode){
            ToastUtil.showToastById(R.string.upload_file_error);
            fileMessage.fileStatus = FileStatus.SEND_FAIL;
            MediaCenterNetManager.cancelTransfer(getMsgId());
        } else {
            fileMessage.fileStatus = FileStatus.SEND_CANCEL;

        }

        // Chat status becomes Not_Send on both branches, and SessionManager records the delivery
        // id as not sent.
        fileMessage.chatStatus = ChatStatus.Not_Send;
        BurnReadHelper.refreshUi();
        MediaCenterNetManager.removeUploadListener(this);
        SessionManager.getInstance().removeMediaId(session.identifier, fileMessage.deliveryId);
        SessionManager.getInstance().markNotSent(fileMessage.deliveryId);
    }


    @Override
    public void uploadProgress(double progress) {
        // The fraction is dropped by the int cast, so 42.9 shows as 42.
        fileMessage.progress = (int) progress;
        BurnReadHelper.refreshUi();
    }
}
