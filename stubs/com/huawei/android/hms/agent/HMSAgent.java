// Stand-in for the Huawei HMS push agent (push: a plain stand-in). init connects to no service.
package com.huawei.android.hms.agent;

import android.app.Application;

public class HMSAgent {

    private static Application application;

    public static boolean init(Application app) {
        application = app;
        return true;
    }
}
