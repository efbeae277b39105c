// Stands in for the Deling smart-lock data plug-in that DelingDataManager loads by class name: it keeps no data.
package com.workplus.deling.plugin;

import android.content.Context;

import com.selnotro.atwork.infrastructure.plugin.IPlugin;
import com.selnotro.atwork.infrastructure.plugin.deling.IDelingDataPlugin;
import com.selnotro.atwork.infrastructure.pluginhost.PluginHost;

import java.util.Collections;
import java.util.Map;

public class DelingDataPresenter extends PluginHost implements IDelingDataPlugin {

    @Override
    public Map<Class<? extends IPlugin>, IPlugin> createPlugins() {
        return Collections.singletonMap(IDelingDataPlugin.class, this);
    }

    @Override
    public void init(Context context) {
    }
}
