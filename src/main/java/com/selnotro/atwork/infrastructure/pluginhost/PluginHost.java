/*
 * Gets a map from plugin class to plugin instance from the subclass at construction time and
 * registers it with PluginRegistry.
 */
package com.selnotro.atwork.infrastructure.pluginhost;

import com.selnotro.atwork.infrastructure.plugin.IPlugin;
import com.selnotro.atwork.infrastructure.plugin.PluginRegistry;

import java.util.Map;

public abstract class PluginHost {

    private Map<Class<? extends IPlugin>, IPlugin> pluginMap;

    /**
     * createPlugins runs here, before any subclass field initializers, so it must not depend on
     * those fields.
     */
    public PluginHost() {
        loadPlugins();
    }

    public abstract Map<Class<? extends IPlugin>, IPlugin> createPlugins();

    /**
     * The map is built only once; later calls register it again, and a null or empty map registers
     * nothing.
     */
    public void loadPlugins() {
        if (this.pluginMap == null) {
            this.pluginMap = createPlugins();
        }
        if (this.pluginMap != null && !this.pluginMap.isEmpty()) {
            PluginRegistry.registerPlugins(this.pluginMap);
        }
    }
}
