/*
 * Forwards data-plugin initialisation to an implementation obtained from PluginRegistry, loading
 * it lazily on first use.
 */
package com.selnotro.atwork.modules.deling

import android.content.Context
import com.selnotro.atwork.infrastructure.plugin.PluginRegistry
import com.selnotro.atwork.infrastructure.plugin.deling.IDelingDataPlugin
import com.selnotro.atwork.infrastructure.utils.reflect.ReflectException

object DelingDataManager : IDelingDataPlugin {

    private var plugin: IDelingDataPlugin? = null

    /**
     * On ReflectException the trace is printed and plugin stays null, so init does nothing and the
     * next call retries the load.
     */
    private fun loadPlugin() {
        val className = "com.workplus.deling.plugin.DelingDataPresenter"
        if (null == plugin) {
            try {
                PluginRegistry.isClassAvailable(className)
                plugin = PluginRegistry.getPlugin(IDelingDataPlugin::class.java)
            } catch (e: ReflectException) {
                e.printStackTrace()
            }

        }
    }

    override fun init(context: Context) {
        loadPlugin()
        plugin?.init(context)
    }
}
