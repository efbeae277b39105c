/*
 * Handles one voice clip upload for a VoiceChatMessage. Success stores the media id, marks the
 * message SENDED and posts it through BingRoomManager. Failure marks SEND_FAIL and Not_Send.
 * Progress is ignored, and both outcomes unregister this listener.
 */
package com.selnotro.atwork.modules.bing.callback.upload;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.manager.BingRoomManager;
import com.selnotro.atwork.modules.bing.util.BingBroadcastSender;
import com.selnotro.atwork.utils.ToastUtil;

public class VoiceChatUploadCallback implements MediaCenterNetManager.UploadListener {

    private VoiceChatMessage voiceMessage;


    public VoiceChatUploadCallback(VoiceChatMessage voiceMessage) {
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

    /**
     * Left empty, so voice uploads broadcast no progress refresh.
     */
    @Override
    public void uploadProgress(double progress) {

    }

    @Override
    public void uploadSuccess(String mediaId) {
        //上传成功
        voiceMessage.fileStatus = FileStatus.SENDED;
        voiceMessage.mediaId = mediaId;
        // Unlike the image and file callbacks, success broadcasts no reply refresh before posting.
        BingRoomManager.getInstance().sendPostMessage(voiceMessage);
        MediaCenterNetManager.removeUploadListener(this);
    }

    @Override
    public void uploadFailed(int errorCode, String errorMsg, boolean isNeedReturn) {
        // Code -99 skips the toast and cancelTransfer. The status becomes SEND_FAIL for every
        // code, and the refresh runs only when isNeedReturn is true.
        if (errorCode != -99) {
            ToastUtil.showToastById(R.string.upload_file_error);
            MediaCenterNetManager.cancelTransfer(getMsgId());
        }
        voiceMessage.fileStatus = FileStatus.SEND_FAIL;
        voiceMessage.chatStatus = ChatStatus.Not_Send;
        if (isNeedReturn) {
            BingBroadcastSender.sendReplyRefresh();
        }
        MediaCenterNetManager.removeUploadListener(this);
    }

}
