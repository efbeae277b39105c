/*
 * Tracks the upload for one multipart message and updates it. On success the server id is stored
 * in mFileId and the message is handed to ChatMessageDispatcher. On failure the message is saved
 * as failed and not sent. Both outcomes unregister the listener and drop the delivery id from the
 * session's media ids.
 */
package com.selnotro.atwork.modules.chat.send.upload;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.selnotro.atwork.modules.chat.async.ChatAsyncStore;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.helper.BurnReadHelper;
import com.selnotro.atwork.modules.chat.send.ChatMessageDispatcher;
import com.selnotro.atwork.utils.ToastUtil;

public class MultipartUploadCallback implements MediaCenterNetManager.UploadListener {

    private MultipartChatMessage multipartMessage;
    private Session session;

    public MultipartUploadCallback(Session session, MultipartChatMessage multipartMessage) {
        this.session = session;
        this.multipartMessage = multipartMessage;
    }

    @Override
    public String getMsgId() {
        return multipartMessage.deliveryId;
    }

    @Override
    public MediaCenterNetManager.UploadType getUploadType() {
        return MediaCenterNetManager.UploadType.VOICE;
    }

    @Override
    public void uploadSuccess(String fileId) {
        multipartMessage.fileStatus = FileStatus.SENDED;
        // This message type keeps the uploaded id in mFileId rather than a mediaId field. It is
        // set before dispatch so the sent message carries it.
        multipartMessage.mFileId = fileId;
        BurnReadHelper.refreshUi();
        ChatMessageDispatcher.dispatch(session, multipartMessage);
        MediaCenterNetManager.removeUploadListener(this);
        SessionManager.getInstance().removeMediaId(session.identifier, multipartMessage.deliveryId);

    }

    @Override
    public void uploadFailed(int statusCode, String errorStr, boolean isCtrl) {
        // Non -99 statuses show the network error toast and cancel the transfer. The failed status
        // is set on every path.
        if(-99 != statusCode){
            ToastUtil.showToastById(R.string.network_error);
            MediaCenterNetManager.cancelTransfer(getMsgId());
        }

        multipartMessage.fileStatus = FileStatus.SEND_FAIL;
        multipartMessage.chatStatus = ChatStatus.Not_Send;


        // Saved as failed whatever isCtrl is. markNotSent and the UI refresh run only for isCtrl.
        ChatAsyncStore.getInstance().saveMessage(AtworkApplication.baseContext, multipartMessage);
        MediaCenterNetManager.removeUploadListener(this);
        SessionManager.getInstance().removeMediaId(session.identifier, multipartMessage.deliveryId);
        if (isCtrl) {
            SessionManager.getInstance().markNotSent(multipartMessage.deliveryId);
            BurnReadHelper.refreshUi();
        }
    }

    /**
     * Progress is not tracked here, so the UI is not refreshed while a multipart upload runs.
     */
    @Override
    public void uploadProgress(double progress) {

    }
}
