/*
 * Tracks the upload of one chat image and updates its message. On success the server reply is
 * turned into media ids and the message is handed to ChatMessageDispatcher. On failure the message
 * is stored as failed and not sent. Both outcomes unregister the listener and drop the delivery id
 * from the session's media ids.
 */
package com.selnotro.atwork.modules.chat.send.upload;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.api.sdk.upload.model.MediaCompressResponseJson;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.modules.chat.async.ChatAsyncStore;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.helper.BurnReadHelper;
import com.selnotro.atwork.modules.chat.send.ChatMessageDispatcher;
import com.selnotro.atwork.utils.ToastUtil;

public class ImageUploadCallback implements MediaCenterNetManager.UploadListener {

    private ImageChatMessage imageMessage;
    private Session session;

    public ImageUploadCallback(Session session, ImageChatMessage imageMessage) {
        this.session = session;
        this.imageMessage = imageMessage;
    }

    @Override
    public String getMsgId() {
        return imageMessage.deliveryId;
    }

    @Override
    public MediaCenterNetManager.UploadType getUploadType() {
        return MediaCenterNetManager.UploadType.CHAT_IMAGE;
    }

    @Override
    public void uploadSuccess(String fileId) {
        imageMessage.fileStatus = FileStatus.SENDED;
        // In full mode the fileId string is JSON parsed as MediaCompressResponseJson. The original
        // media id goes to fullMediaId and the compressed media id to mediaId. Otherwise the
        // string is used directly as mediaId.
        if (imageMessage.isFullMode()) {
            MediaCompressResponseJson mediaCompressResponseJson = JsonUtil.fromJson(fileId, MediaCompressResponseJson.class);
            imageMessage.fullMediaId = mediaCompressResponseJson.compressResult.originalMedia.mMediaId;
            imageMessage.mediaId = mediaCompressResponseJson.compressResult.media.mMediaId;

        } else {
            imageMessage.mediaId = fileId;
        }

        BurnReadHelper.refreshUi();
        // The ids are set before dispatch so the sent message references the uploaded media.
        ChatMessageDispatcher.dispatch(session, imageMessage);
        MediaCenterNetManager.removeUploadListener(this);
        SessionManager.getInstance().removeMediaId(session.identifier, imageMessage.deliveryId);

    }


    @Override
    public void uploadFailed(int statusCode, String errorStr, boolean isCtrl) {
        // Any status except -99 shows the error toast and cancels the transfer. With or without
        // it, the image ends SEND_FAIL and Not_Send.
        if(-99 != statusCode){
            ToastUtil.showToastById(R.string.upload_file_error);
            MediaCenterNetManager.cancelTransfer(getMsgId());
        }
        imageMessage.fileStatus = FileStatus.SEND_FAIL;
        imageMessage.chatStatus = ChatStatus.Not_Send;

        // The failed state is saved regardless of isCtrl. The UI refresh and markNotSent happen
        // only when isCtrl is true.
        ChatAsyncStore.getInstance().saveMessage(AtworkApplication.baseContext, imageMessage);
        MediaCenterNetManager.removeUploadListener(this);
        SessionManager.getInstance().removeMediaId(session.identifier, imageMessage.deliveryId);
        if (isCtrl) {
            BurnReadHelper.refreshUi();
            SessionManager.getInstance().markNotSent(imageMessage.deliveryId);
        }
    }

    @Override
    public void uploadProgress(double progress) {
        // Truncating cast: 99.7 displays as 99.
        imageMessage.progress = (int) progress;
        BurnReadHelper.refreshUi();
    }
}
