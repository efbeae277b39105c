package com.selnotro.atwork.infrastructure.plugin.deling;

import android.content.Context;

import com.selnotro.atwork.infrastructure.plugin.IPlugin;

/**
 * The smart-lock data plug-in, registered in PluginRegistry under this interface.
 */
public interface IDelingDataPlugin extends IPlugin {

    void init(Context context);
}
