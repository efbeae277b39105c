// Stands in for the Google Play services location plug-in (com.velbevan.workplus.googleMap.GooglePlayServiceMapService),
// loaded by class name: a plain stand-in that registers itself and records requests; there is no location fix here.
package com.velbevan.workplus.googleMap;

import android.content.Context;

import com.selnotro.atwork.infrastructure.plugin.IPlugin;
import com.selnotro.atwork.infrastructure.plugin.PluginRegistry;
import com.selnotro.atwork.infrastructure.plugin.map.location.IGoogleMapLocationServicePlugin;
import com.selnotro.atwork.infrastructure.plugin.map.location.LocationResultListener;

import java.util.Collections;
import java.util.List;

public class GooglePlayServiceMapService implements IGoogleMapLocationServicePlugin {

    /** How many locations were asked for. */
    public static int requests;

    public GooglePlayServiceMapService() {
        PluginRegistry.registerPlugins(Collections.<Class<? extends IPlugin>, IPlugin>singletonMap(IGoogleMapLocationServicePlugin.class, this));
    }

    @Override
    public void requestLocation(Context context, long unitId, List<String> domainIds, LocationResultListener listener) {
        requests++;
    }
}
