// Stand-in for the step counter library's entry point (obfuscated name com.today.step.lib.m),
// which cannot be had (a device: a plain stand-in). init keeps the application.
package com.today.step.lib;

import android.app.Application;

public class m {

    static Application application;

    public static void init(Application app) {
        application = app;
    }
}
