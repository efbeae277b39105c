/*
 * Shows one switch that turns the web page floating button on or off, and writes each change at
 * once to a preference file through PreferenceUtil. Other code reads the value through
 * isFloatActionEnabled, which this screen also uses to set the switch.
 */
package com.selnotro.atwork.modules.setting.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.selnotro.atwork.R
import com.selnotro.atwork.component.WorkplusSwitchCompat
import com.selnotro.atwork.infrastructure.utils.PreferenceUtil
import com.selnotro.atwork.support.AtworkBaseActivity

/**
 * Whether web pages show the floating button; kept in the device's settings.
 */
class WebviewFloatActionSettingActivity : AtworkBaseActivity() {

    companion object {
        const val SP_NAME = "SP_WEBVIEW_FLOAT_ACTION"
        const val KEY_ENABLED = "FLOAT_ACTION_ENABLED"

        fun getIntent(context: Context): Intent = Intent(context, WebviewFloatActionSettingActivity::class.java)

        /**
         * JvmStatic lets Java callers use it as a static method. It returns true while nothing has
         * been stored.
         */
        @JvmStatic
        fun isFloatActionEnabled(context: Context): Boolean = PreferenceUtil.getBoolean(context, SP_NAME, KEY_ENABLED, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview_float_action_setting)
        findViewById<TextView>(R.id.title_bar_common_title)!!.setText(R.string.webview_float_action_helper)
        findViewById<android.view.View>(R.id.title_bar_common_back)!!.setOnClickListener { finish() }
        val switch = findViewById<WorkplusSwitchCompat>(R.id.sw_float_action)!!
        // The switch is set before the listener is attached, so showing the stored value writes
        // nothing back.
        switch.isChecked = isFloatActionEnabled(this)
        switch.setOnCheckedChangeListener { _, checked -> PreferenceUtil.putBoolean(this, SP_NAME, KEY_ENABLED, checked) }
    }
}
