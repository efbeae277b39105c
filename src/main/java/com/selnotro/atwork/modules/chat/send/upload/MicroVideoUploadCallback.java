/*
 * Tracks the upload of one micro-video and updates its message. On success it records the server
 * id, and if the local video file exists it copies the thumbnail in the background to a path keyed
 * by that id. It then hands the message to ChatMessageDispatcher. On failure the message is saved
 * as failed and not sent. Both outcomes unregister the listener and remove the delivery id from
 * the session's media ids.
 */
package com.selnotro.atwork.modules.chat.send.upload;

import android.os.AsyncTask;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.ImageUtil;
import com.selnotro.atwork.modules.chat.async.ChatAsyncStore;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.helper.BurnReadHelper;
import com.selnotro.atwork.modules.chat.send.ChatMessageDispatcher;
import com.selnotro.atwork.utils.ToastUtil;

import java.io.File;
import java.io.IOException;

public class MicroVideoUploadCallback implements MediaCenterNetManager.UploadListener {

    private MicroVideoChatMessage microVideoMessage;
    private Session session;

    public MicroVideoUploadCallback(Session session, MicroVideoChatMessage microVideoMessage) {
        this.session = session;
        this.microVideoMessage = microVideoMessage;
    }

    @Override
    public String getMsgId() {
        return microVideoMessage.deliveryId;
    }

    @Override
    public MediaCenterNetManager.UploadType getUploadType() {
        return MediaCenterNetManager.UploadType.MICRO_VIDEO;
    }

    @Override
    public void uploadSuccess(String fileId) {
        microVideoMessage.fileStatus = FileStatus.SENDED;
        // mediaId must be set before the copy below, which reads it to build the destination
        // thumbnail path.
        microVideoMessage.mediaId = fileId;

        //发送视频截屏转换成服务端ID
        File microVideoFile = new File(FileUtils.getInstance().getVideoDirPath(AtworkApplication.baseContext), microVideoMessage.deliveryId + ".mp4");

        if (microVideoFile.exists()) {
            // The copy runs on an AsyncTask and is not awaited, so dispatch below can proceed
            // before it finishes. An IOException is only printed, and the send goes ahead without
            // the copied thumbnail.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // The source path is keyed by deliveryId and the destination by the server
                        // mediaId, which makes the same thumbnail reachable under the new id.
                        FileUtils.copyFile(ImageUtil.getThumbnailPath(AtworkApplication.baseContext, microVideoMessage.deliveryId), ImageUtil.getThumbnailPath(AtworkApplication.baseContext, microVideoMessage.mediaId));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute();
        }

        BurnReadHelper.refreshUi();
        ChatMessageDispatcher.dispatch(session, microVideoMessage);
        MediaCenterNetManager.removeUploadListener(MicroVideoUploadCallback.this);
        SessionManager.getInstance().removeMediaId(session.identifier, microVideoMessage.deliveryId);
    }

    @Override
    public void uploadFailed(int statusCode, String errorStr, boolean isCtrl) {
        // Status -99 skips the toast and cancel. Every failure still ends as SEND_FAIL and
        // Not_Send.
        if(-99 != statusCode){
            ToastUtil.showToastById(R.string.upload_file_error);
            MediaCenterNetManager.cancelTransfer(getMsgId());
        }

        microVideoMessage.fileStatus = FileStatus.SEND_FAIL;
        microVideoMessage.chatStatus = ChatStatus.Not_Send;

        // The failed message is persisted before the listener is removed, whatever isCtrl is.
        ChatAsyncStore.getInstance().saveMessage(AtworkApplication.baseContext, microVideoMessage);
        MediaCenterNetManager.removeUploadListener(this);
        SessionManager.getInstance().removeMediaId(session.identifier, microVideoMessage.deliveryId);
        // UI refresh and the not-sent mark happen only when isCtrl is true.
        if (isCtrl) {
            BurnReadHelper.refreshUi();
            SessionManager.getInstance().markNotSent(microVideoMessage.deliveryId);
        }
    }

    @Override
    public void uploadProgress(double progress) {
        // Progress is truncated to an int, e.g. 12.8 → 12.
        microVideoMessage.progress = (int) progress;
        BurnReadHelper.refreshUi();
    }
}
