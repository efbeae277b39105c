/*
 * Uploads voice media for a BingRequest rather than a chat message. Success writes the media id
 * into the request body and submits the request through BingRoomManager with the caller's
 * callback. Failure reports through that same callback.
 */
package com.selnotro.atwork.modules.bing.callback.upload;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiSuccessCallback;
import com.selnotro.atwork.api.sdk.bing.requestJson.BingRequest;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.manager.BingRoomManager;
import com.selnotro.atwork.utils.ToastUtil;

public class VoiceRequestUploadCallback implements MediaCenterNetManager.UploadListener {

    private String msgId;

    private BingRequest request;

    private ApiSuccessCallback callback;

    public VoiceRequestUploadCallback(String msgId, BingRequest request, ApiSuccessCallback callback) {
        this.msgId = msgId;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public String getMsgId() {
        // Caller-supplied id under which MediaCenterNetManager tracks this upload and cancels it
        // on failure.
        return msgId;
    }

    @Override
    public MediaCenterNetManager.UploadType getUploadType() {
        return MediaCenterNetManager.UploadType.VOICE;
    }

    @Override
    public void uploadProgress(double progress) {
    }

    @Override
    public void uploadSuccess(String mediaId) {
        //上传成功
        request.body.setMediaId(mediaId);
        // The callback is handed on to submitBingRequest, so this class never reports success
        // itself.
        BingRoomManager.getInstance().submitBingRequest(AtworkApplication.baseContext, request, callback);
        MediaCenterNetManager.removeUploadListener(this);
    }

    @Override
    public void uploadFailed(int errorCode, String errorMsg, boolean isNeedReturn) {
        // On -99 only the listener is removed here; other codes also show a toast, cancel the upload and report
        // through fail.
        MediaCenterNetManager.removeUploadListener(this);
        if (errorCode != -99) {
            ToastUtil.showToastById(R.string.upload_file_error);
            MediaCenterNetManager.cancelTransfer(getMsgId());

            //提交失败
            callback.fail(errorCode, errorMsg);
        }
    }
}
