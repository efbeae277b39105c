/*
 * Holds one static map from plugin interface types to implementations, filled by registerPlugins
 * and read by getPlugin. A null map is ignored, and an entry registered later replaces an earlier
 * one with the same key.
 */
package com.selnotro.atwork.infrastructure.plugin;

import com.selnotro.atwork.infrastructure.utils.reflect.ReflectException;
import com.selnotro.atwork.infrastructure.utils.reflect.ReflectHelper;

import java.util.HashMap;
import java.util.Map;

public class PluginRegistry {

    private static Map<Class<? extends IPlugin>, IPlugin> plugins = new HashMap<>();


    /**
     * Returns null for a null class or an unregistered one; the cast to T is unchecked.
     */
    public static <T extends IPlugin> T getPlugin(Class clazz) {

        if (null == clazz) {
            return null;
        }


        T result = null;

        if (plugins.containsKey(clazz)) {
            result = (T) plugins.get(clazz);

        }
        return result;
    }


    public static boolean isClassAvailable(String className) {
        try {
            // The class counts as available only if ReflectHelper creates it without a
            // ReflectException.
            ReflectHelper.on(className).create();
            return true;
        } catch (ReflectException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void registerPlugins(Map<Class<? extends IPlugin>, IPlugin> pluginMaps) {
        if (null != pluginMaps) {
            plugins.putAll(pluginMaps);
        }
    }
}
