// Stands in for the Baidu location SDK plug-in (com.velbevan.baiduLib.BaiduSdkPresenter), loaded by class name:
// a plain stand-in that registers itself as the app's Baidu plug-in and records start and stop; it locates nothing.
package com.velbevan.baiduLib;

import android.content.Context;

import com.selnotro.atwork.infrastructure.plugin.BaiduSdkPlugin;
import com.selnotro.atwork.infrastructure.plugin.IPlugin;
import com.selnotro.atwork.infrastructure.plugin.PluginRegistry;

import java.util.Collections;

public class BaiduSdkPresenter implements BaiduSdkPlugin.IBaiduSdkPlugin {

    /** Whether the SDK was set up, and whether it is running now. */
    public static boolean sdkStarted;
    public static boolean running;

    public BaiduSdkPresenter() {
        PluginRegistry.registerPlugins(Collections.<Class<? extends IPlugin>, IPlugin>singletonMap(BaiduSdkPlugin.IBaiduSdkPlugin.class, this));
    }

    @Override
    public void startSdk(Context context, long unitId, String scene, int longitude, int latitude) {
        sdkStarted = true;
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }
}
