/*
 * Loads a location plugin through PluginRegistry on first use and forwards location requests to
 * it, behind a double-checked singleton. The plugin is looked up on the first request and again on
 * each later request while it is still null.
 */
package com.selnotro.atwork.modules.location;

import android.content.Context;

import com.selnotro.atwork.infrastructure.plugin.PluginRegistry;
import com.selnotro.atwork.infrastructure.plugin.map.location.IGoogleMapLocationServicePlugin;
import com.selnotro.atwork.infrastructure.plugin.map.location.LocationResultListener;
import com.selnotro.atwork.infrastructure.utils.reflect.ReflectException;

import java.util.List;

/**
 * Description Use the google service provide to locate users and return the location
 */
public class GoogleMapLocator {

    private static final Object sLock = new Object();
    private static volatile GoogleMapLocator instance;
    /**
     * Null until a lookup succeeds; once set, it is kept for the life of the singleton.
     */
    private IGoogleMapLocationServicePlugin locationPlugin;

    public static GoogleMapLocator getInstance() {
        if (instance == null) {
            synchronized (sLock) {
                if (instance == null) {
                    instance = new GoogleMapLocator();
                }
            }
        }

        return instance;
    }

    private void ensurePluginLoaded() {
        if (locationPlugin == null) {
            try {
                // load the Google Play service map implementation by class name
                String cls = "com.velbevan.workplus.googleMap.GooglePlayServiceMapService";
                // Its result is not checked; the getPlugin call below decides whether a plugin is
                // used.
                PluginRegistry.isClassAvailable(cls);

                locationPlugin = PluginRegistry.getPlugin(IGoogleMapLocationServicePlugin.class);
            } catch (ReflectException e) {
                // On a ReflectException the plugin stays null, so the next request retries the
                // lookup.
                e.printStackTrace();
            }
        }
    }

    public void requestLocation(Context context, long intervalMs, List<String> feature, LocationResultListener listener) {
        ensurePluginLoaded();
        // With no plugin, the request is dropped and the listener is never called.
        if (locationPlugin != null) {
            locationPlugin.requestLocation(context, intervalMs, feature, listener);
        }
    }
}
