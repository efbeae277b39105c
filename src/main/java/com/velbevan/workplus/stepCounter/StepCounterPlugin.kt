/*
 * Exposes step records from TodayStepService as a plugin. createPlugins registers this object
 * under IStepCounterPlugin, and queryStepRecords goes through withService, which reuses the cached
 * binder when its probe passes and otherwise starts and binds the service. The JSON that comes
 * back is parsed into StepRecord objects. The cached field is cleared on RemoteException or
 * disconnect.
 */
package com.velbevan.workplus.stepCounter

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import com.selnotro.atwork.infrastructure.model.step.StepRecord
import com.selnotro.atwork.infrastructure.plugin.IPlugin
import com.selnotro.atwork.infrastructure.plugin.step.IStepCounterPlugin
import com.selnotro.atwork.infrastructure.pluginhost.PluginHost
import com.selnotro.atwork.infrastructure.utils.LogUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.today.step.lib.TodayStepService
import com.today.step.lib.b
import com.today.step.lib.m

class StepCounterPlugin : PluginHost(), IStepCounterPlugin {

    override fun createPlugins(): MutableMap<Class<out IPlugin>, IPlugin?> {
        val map: MutableMap<Class<out IPlugin>, IPlugin?> = HashMap()
        // The host resolves IStepCounterPlugin to this same instance, so callers reach
        // queryStepRecords on it.
        map[IStepCounterPlugin::class.java] = this@StepCounterPlugin

        return map
    }

    private var service: b? = null

    override fun init(application: Application) {
        m.init(application)
    }

    /**
     * When the cached binder works, the action runs at once on the caller's thread; otherwise it
     * runs later, in onServiceConnected on the main thread.
     */
    private fun withService(context: Context, action: (b)->Unit) {
        if (null != service) {
            try {
                // probe the cached binder; a dead service throws RemoteException
                service!!.ayR()
                action(service!!)
                return

            } catch (e: RemoteException) {
                e.printStackTrace()
                service = null
            }

        }

        val it = Intent(context, TodayStepService::class.java)
        context.startService(it)
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, serviceBinder: IBinder) {
                service = b.a_2.d(serviceBinder)
                try {
                    action(service!!)
                } finally {
                    // The started service keeps running, so the cached binder stays usable after unbinding.
                    context.unbindService(this)
                }
            }

            override fun onServiceDisconnected(name: ComponentName) {
                LogUtil.e("TodayStepService  onServiceDisconnected")
                service = null
            }
        }
        context.bindService(it, connection, Context.BIND_AUTO_CREATE)
    }

    override fun queryStepRecords(context: Context, getStepArray: (List<StepRecord>) -> Unit) {
        withService(context) {
            val stepArrayJson = it.ayQ()

            // The TypeToken keeps the List element type, which Gson needs to build StepRecord
            // objects rather than maps.
            val records: List<StepRecord> = Gson().fromJson(stepArrayJson, object : TypeToken<List<StepRecord>>() {}.type)
            getStepArray(records)
        }
    }
}
