// Stand-in for the WeChat open SDK (can't be had here): hands out API handles; registrations are
// recorded in lastRegisteredAppId, nothing reaches a WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    /** The app id of the last registerApp call of any handle. */
    public static volatile String lastRegisteredAppId;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            private String registered = appId;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                lastRegisteredAppId = id;
                return null != id && !id.isEmpty();
            }

            @Override
            public String getRegisteredAppId() {
                return registered;
            }
        };
    }
}
