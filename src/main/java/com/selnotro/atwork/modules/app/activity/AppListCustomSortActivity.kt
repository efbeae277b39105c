/*
 * Lets the user reorder the App tab's apps. The apps are queried on a background executor and
 * shown by name, and each tap moves the tapped app to the first position. "Done" stores the app
 * ids in that order under the App tab's preference key, then asks the App tab to reload. The apps
 * list and the adapter stay in step because both change only on the main thread.
 */
package com.selnotro.atwork.modules.app.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.selnotro.atwork.R
import com.selnotro.atwork.infrastructure.model.app.App
import com.selnotro.atwork.infrastructure.shared.UserPrefs
import com.selnotro.atwork.modules.app.fragment.AppFragment
import com.selnotro.atwork.support.AtworkBaseActivity
import com.velbevan.executor.ExecutorProvider

/**
 * Orders the App tab's apps: a tap moves an app to the top of the list; "done" saves the order,
 * which the App tab shows from then on.
 */
class AppListCustomSortActivity : AtworkBaseActivity() {

    companion object {
        fun getIntent(context: Context): Intent = Intent(context, AppListCustomSortActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_list_custom_sort)
        findViewById<TextView>(R.id.title_bar_common_title)!!.setText(R.string.app_sort)
        findViewById<android.view.View>(R.id.title_bar_common_back)!!.setOnClickListener { finish() }
        // the App tab's apps, in its order
        val apps: MutableList<App> = ArrayList()
        val list = findViewById<ListView>(R.id.lv_app_sort)!!
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList<String>())
        list.adapter = adapter
        val main = Handler(Looper.getMainLooper())
        var appsLoaded = false
        // The query blocks, so it runs on the executor; its result is posted back so that apps,
        // adapter and appsLoaded change only on the main thread.
        ExecutorProvider.getExecutor().execute {
            val loaded = AppFragment.queryApps(applicationContext)
            main.post {
                apps.addAll(loaded)
                adapter.addAll(loaded.map { it.mAppName })
                appsLoaded = true
            }
        }
        list.setOnItemClickListener { _, _, position, _ ->
            apps.add(0, apps.removeAt(position))
            adapter.clear()
            adapter.addAll(apps.map { it.mAppName })
        }
        val done = findViewById<TextView>(R.id.title_bar_common_right_text)!!
        done.setText(R.string.done)
        done.visibility = android.view.View.VISIBLE
        done.setOnClickListener {
            // Until the load lands, apps is empty, and saving it would store an empty order, so
            // the tap is ignored.
            if (!appsLoaded) return@setOnClickListener
            UserPrefs.getInstance().putStringList(this, AppFragment.APP_ORDER.getPrefKey(this), apps.map { it.mAppId })
            // The App tab reads the saved order again when it reloads.
            AppFragment.refreshAppList()
            finish()
        }
    }
}
