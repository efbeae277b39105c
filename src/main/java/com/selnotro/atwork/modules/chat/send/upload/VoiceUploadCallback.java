/*
 * Tracks the upload of one voice message and updates it. On success the server id becomes mediaId,
 * the UI refreshes and ChatMessageDispatcher sends the message. The listener is then unregistered
 * and the delivery id dropped from the session's media ids. On failure the message is saved as
 * failed and not sent.
 */
package com.selnotro.atwork.modules.chat.send.upload;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.modules.chat.async.ChatAsyncStore;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.helper.BurnReadHelper;
import com.selnotro.atwork.modules.chat.send.ChatMessageDispatcher;
import com.selnotro.atwork.utils.ToastUtil;

public class VoiceUploadCallback implements MediaCenterNetManager.UploadListener {

    private VoiceChatMessage voiceMessage;
    private Session session;

    public VoiceUploadCallback(Session session, VoiceChatMessage voiceMessage) {
        this.session = session;
        this.voiceMessage = voiceMessage;
    }

    @Override
    public String getMsgId() {
        return voiceMessage.deliveryId;
    }

    @Override
    public MediaCenterNetManager.UploadType getUploadType() {
        return MediaCenterNetManager.UploadType.VOICE;
    }

    @Override
    public void uploadSuccess(String fileId) {
        voiceMessage.fileStatus = FileStatus.SENDED;
        // The server id is stored before dispatch so the outgoing voice message references the
        // uploaded audio.
        voiceMessage.mediaId = fileId;
        BurnReadHelper.refreshUi();
        ChatMessageDispatcher.dispatch(session, voiceMessage);
        MediaCenterNetManager.removeUploadListener(this);
        SessionManager.getInstance().removeMediaId(session.identifier, voiceMessage.deliveryId);

    }

    @Override
    public void uploadFailed(int statusCode, String errorStr, boolean isCtrl) {
        // Status -99 skips the toast and the transfer cancel. Every failure still ends as
        // SEND_FAIL and Not_Send.
        if(-99 != statusCode){
            ToastUtil.showToastById(R.string.upload_file_error);
            MediaCenterNetManager.cancelTransfer(getMsgId());

        }

        voiceMessage.fileStatus = FileStatus.SEND_FAIL;
        voiceMessage.chatStatus = ChatStatus.Not_Send;


        // Failure is persisted for every isCtrl value. Only isCtrl adds markNotSent and a UI
        // refresh.
        ChatAsyncStore.getInstance().saveMessage(AtworkApplication.baseContext, voiceMessage);
        SessionManager.getInstance().removeMediaId(session.identifier, voiceMessage.deliveryId);
        if (isCtrl) {
            SessionManager.getInstance().markNotSent(voiceMessage.deliveryId);
            BurnReadHelper.refreshUi();
        }
    }

    /**
     * Upload progress is ignored for voice messages.
     */
    @Override
    public void uploadProgress(double progress) {

    }
}
