// Stand-in for the Xiaomi push SDK's MiPushClient (push: a plain stand-in). Registration records
// the app id and key and connects to no push service.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    private static String appId;
    private static String appKey;

    public static void registerPush(Context context, String id, String key) {
        appId = id;
        appKey = key;
    }
}
