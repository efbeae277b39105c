// Stand-in for the WeChat open SDK (can't be had here): the API handle; a plain stand-in that records
// the app id registered and talks to no WeChat app.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    String getRegisteredAppId();
}
