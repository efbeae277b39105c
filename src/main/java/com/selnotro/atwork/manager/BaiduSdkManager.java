/*
 * Holds one shared entry point to an optional Baidu SDK plugin. initSdk looks the plugin up
 * through PluginRegistry, keeps it and starts it with the caller's settings. start and stop then
 * forward to that kept plugin. Call initSdk first, because until it finds a plugin the other two
 * calls do nothing.
 */
package com.selnotro.atwork.manager;

import android.content.Context;

import com.selnotro.atwork.infrastructure.plugin.BaiduSdkPlugin;
import com.selnotro.atwork.infrastructure.plugin.IPlugin;
import com.selnotro.atwork.infrastructure.plugin.PluginRegistry;
import com.selnotro.atwork.infrastructure.utils.reflect.ReflectException;

public class BaiduSdkManager {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns
     * this one object.
     */
    private static final BaiduSdkManager INSTANCE = new BaiduSdkManager();

    /**
     * Stays null until initSdk finds a registered plugin; start and stop test it before every
     * call.
     */
    private BaiduSdkPlugin.IBaiduSdkPlugin sdkPlugin;

    public static final BaiduSdkManager getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context context, long appId, String appKey, int serverType, int locType) {
        try{
            // The result of the availability check is not used, and a ReflectException is only
            // printed, so the registry lookup below runs either way.
            PluginRegistry.isClassAvailable("com.velbevan.baiduLib.BaiduSdkPresenter");
        } catch (ReflectException e) {
            e.printStackTrace();
        }

        // A null result means no plugin is registered; initSdk then returns quietly and leaves
        // sdkPlugin as it was.
        IPlugin plugin = PluginRegistry.getPlugin(BaiduSdkPlugin.IBaiduSdkPlugin.class);

        if(plugin != null) {
            sdkPlugin = ((BaiduSdkPlugin.IBaiduSdkPlugin) plugin);
            sdkPlugin.startSdk(context, appId, appKey, serverType, locType);
        }
    }

    /**
     * Does nothing if initSdk found no plugin. The same holds for stop.
     */
    public void start() {
        if (sdkPlugin != null) {
            sdkPlugin.start();
        }
    }

    public void stop() {
        if (sdkPlugin != null) {
            sdkPlugin.stop();
        }
    }

}
