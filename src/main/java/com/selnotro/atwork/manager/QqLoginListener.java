/*
 * Receives the Tencent tauth SDK's login UI callbacks and only logs which one fired, at error
 * level, without reading the response or error details.
 */
package com.selnotro.atwork.manager;

import com.selnotro.atwork.infrastructure.utils.Logger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QqLoginListener implements IUiListener{

    private static final String TAG = QqLoginListener.class.getSimpleName();

    @Override
    public void onComplete(Object o) {
        // The response object is ignored, so no login data is read here.
        Logger.error(TAG, "onComplete");

    }

    @Override
    public void onError(UiError uiError) {
        Logger.error(TAG, "onError");
    }

    @Override
    public void onCancel() {
        Logger.error(TAG, "onCancel");
    }
}
