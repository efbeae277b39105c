/*
 * Serves as the app-side IDelingPlugin by forwarding open-door, status, record-reading and
 * record-deleting calls to an implementation fetched from PluginRegistry. Every method calls
 * loadPlugin first, so the implementation is looked up on first use and kept in plugin for later
 * calls.
 */
package com.selnotro.atwork.modules.deling

import android.content.Context
import com.selnotro.atwork.infrastructure.model.device.DeviceCredentials
import com.selnotro.atwork.infrastructure.model.device.DeviceRecord
import com.selnotro.atwork.infrastructure.model.device.KeyInfoPayload
import com.selnotro.atwork.infrastructure.plugin.PluginRegistry
import com.selnotro.atwork.infrastructure.plugin.deling.DelingCallback
import com.selnotro.atwork.infrastructure.plugin.deling.DelingDeleteRecordsListener
import com.selnotro.atwork.infrastructure.plugin.deling.DelingHandler
import com.selnotro.atwork.infrastructure.plugin.deling.DelingListener
import com.selnotro.atwork.infrastructure.plugin.deling.IDelingPlugin
import com.selnotro.atwork.infrastructure.utils.reflect.ReflectException

object DelingService : IDelingPlugin {

    private var plugin: IDelingPlugin? = null

    /**
     * Loads only while plugin is null. A ReflectException is printed and swallowed, leaving plugin
     * null so the next call tries again.
     */
    private fun loadPlugin() {
        val className = "com.workplus.deling.plugin.DelingPresenter"
        if (null == plugin) {
            try {
                PluginRegistry.isClassAvailable(className)
                plugin = PluginRegistry.getPlugin(IDelingPlugin::class.java)
            } catch (e: ReflectException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * When no implementation could be loaded, this and the other forwarding methods return without
     * calling the listener.
     */
    override fun openDoor(context: Context, delingOpenDoorAction: KeyInfoPayload, listener: DelingCallback) {
        loadPlugin()
        plugin?.openDoor(context, delingOpenDoorAction, listener)
    }

    override fun checkStatus(context: Context, listener: DelingHandler) {
        loadPlugin()
        plugin?.checkStatus(context, listener)
    }

    override fun readRecords(context: Context, delingReadRecordsAction: DeviceRecord, listener: DelingListener) {
        loadPlugin()
        plugin?.readRecords(context, delingReadRecordsAction, listener)
    }

    override fun deleteRecords(context: Context, delingDeleteRecordsRequest: DeviceCredentials, listener: DelingDeleteRecordsListener) {
        loadPlugin()
        plugin?.deleteRecords(context, delingDeleteRecordsRequest, listener)
    }

}
