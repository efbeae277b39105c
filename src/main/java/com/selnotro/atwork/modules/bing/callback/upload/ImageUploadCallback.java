/*
 * Handles one image upload for an ImageChatMessage and posts the message through BingRoomManager
 * once the media is stored. In full mode the upload result is a JSON compress response carrying
 * the original and compressed media ids; otherwise it is the plain media id. Failure marks
 * SEND_FAIL and Not_Send, and both outcomes unregister this listener.
 */
package com.selnotro.atwork.modules.bing.callback.upload;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.api.sdk.upload.model.MediaCompressResponseJson;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.manager.BingRoomManager;
import com.selnotro.atwork.modules.bing.util.BingBroadcastSender;
import com.selnotro.atwork.utils.ToastUtil;

public class ImageUploadCallback implements MediaCenterNetManager.UploadListener {

    private ImageChatMessage imageMessage;


    public ImageUploadCallback(ImageChatMessage imageMessage) {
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
    public void uploadSuccess(String mediaId) {
        //上传成功
        imageMessage.fileStatus = FileStatus.SENDED;
        imageMessage.fileStatus = FileStatus.SENDED;
        // In full mode, a response whose originalMedia id is "a" and whose media id is "b" sets
        // fullMediaId to "a" and mediaId to "b".
        if (imageMessage.isFullMode()){
            MediaCompressResponseJson compressResponseJson = JsonUtil.fromJson(mediaId, MediaCompressResponseJson.class);
            imageMessage.fullMediaId = compressResponseJson.compressResult.originalMedia.mMediaId;
            imageMessage.mediaId = compressResponseJson.compressResult.media.mMediaId;
        }else {
            imageMessage.mediaId = mediaId;
        }

        BingBroadcastSender.sendReplyRefresh();

        BingRoomManager.getInstance().sendPostMessage(imageMessage);

        MediaCenterNetManager.removeUploadListener(this);
    }

    @Override
    public void uploadFailed(int errorCode, String errorMsg, boolean isNeedReturn) {
        // Code -99 skips the toast and cancelTransfer. Unlike the file callback, the status still
        // becomes SEND_FAIL for every code.
        if (errorCode != -99) {
            ToastUtil.showToastById(R.string.upload_file_error);
            MediaCenterNetManager.cancelTransfer(getMsgId());
        }
        imageMessage.fileStatus = FileStatus.SEND_FAIL;
        imageMessage.chatStatus = ChatStatus.Not_Send;
        MediaCenterNetManager.removeUploadListener(this);
        // The refresh is broadcast only when isNeedReturn is true; otherwise the failed state is
        // set without a broadcast.
        if (isNeedReturn){
            BingBroadcastSender.sendReplyRefresh();
        }
    }

    /**
     * Truncates progress to an int, so 42.9 becomes 42, and broadcasts a refresh on every update.
     */
    @Override
    public void uploadProgress(double progress) {
        // 更新UI
        imageMessage.progress = (int) progress;
        //刷新
        BingBroadcastSender.sendReplyRefresh();
    }
}
