package com.selnotro.atwork.modules.qrcode.service;

import android.content.Context;

import com.selnotro.atwork.api.sdk.qrcode.QrcodeApi;

/**
 * Gets the QR codes the app shows.
 */
public class QrCodeHandler {

    private static final QrCodeHandler sInstance = new QrCodeHandler();

    public static QrCodeHandler getInstance() {
        return sInstance;
    }

    /**
     * The QR code that lets others join the discussion, with the time it stops being valid.
     */
    public void getDiscussionQrcode(Context context, String discussionId, String domainId, QrcodeApi.QrcodeCallback callback) {
        QrcodeApi.getDiscussionQrcode(context, discussionId, domainId, callback);
    }

    /**
     * Acts on a recognized QR code: a group's code opens the join screen, a web address opens in
     * the app's web view, any other text is shown.
     */
    public void handleResult(android.app.Activity activity, String text) {
        com.selnotro.atwork.api.sdk.qrcode.responseModel.WorkplusQrCodeInfo group = null != text && text.trim().startsWith("{")
                ? com.selnotro.atwork.infrastructure.utils.JsonUtil.fromJson(text, com.selnotro.atwork.api.sdk.qrcode.responseModel.WorkplusQrCodeInfo.class) : null;
        if (null != group && null != group.getDiscussionId() && null != group.getQrCodeId()) {
            activity.startActivity(com.selnotro.atwork.modules.chat.activity.DiscussionScanAddActivity.createDiscussionScanAddIntent(activity, group));
        } else if (null != text && (text.startsWith("http://") || text.startsWith("https://"))) {
            activity.startActivity(com.selnotro.atwork.modules.app.activity.WebViewActivity.getIntent(activity,
                    com.selnotro.atwork.modules.app.model.WebViewControlAction.newAction().setUrl(text)));
        } else {
            com.selnotro.atwork.utils.ToastUtil.showToast(text);
        }
    }
}
