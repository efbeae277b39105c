// Stands in for Tencent's QQ SDK entry (com.tencent.tauth.Tencent): a plain stand-in that records the last share and reports it done.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    /** The last share handed over: "qq" or "qzone", and its parameters. */
    public static String lastTarget;
    public static Bundle lastParams;

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("qzone", params, listener);
    }

    private void share(String target, Bundle params, IUiListener listener) {
        lastTarget = target;
        lastParams = params;
        if (null != listener) {
            listener.onComplete(null);
        }
    }
}
