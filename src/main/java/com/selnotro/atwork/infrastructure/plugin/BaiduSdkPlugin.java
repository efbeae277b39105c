/*
 * Nests a plugin contract with start, stop, and a startup taking a context, unit, scene and
 * integer coordinates.
 */
package com.selnotro.atwork.infrastructure.plugin;

import android.content.Context;

public class BaiduSdkPlugin {

    public interface IBaiduSdkPlugin extends IPlugin {

        void start();

        void stop();

        void startSdk(Context context, long unitId, String scene, int longitude, int latitude);
    }
}
