package com.selnotro.atwork.modules.chat.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.TextView
import com.selnotro.atwork.R
import com.selnotro.atwork.support.AtworkBaseActivity

/**
 * Opened from the login screen: whether the chat history is fetched from the server after
 * login. The choice is kept in the app's preferences.
 */
class SyncMessagesSettingActivity : AtworkBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sync_messages_setting)

        findViewById<TextView>(R.id.title_bar_common_title)!!.setText(R.string.sync_messages_setting_title)
        findViewById<View>(R.id.title_bar_common_back)!!.setOnClickListener { finish() }

        val syncSwitch = findViewById<SwitchCompat>(R.id.sync_messages_switch)!!
        val preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // On unless the user turned it off.
        syncSwitch.isChecked = preferences.getBoolean(KEY_SYNC_MESSAGES, true)
        syncSwitch.setOnCheckedChangeListener { _, isChecked ->
            preferences.edit().putBoolean(KEY_SYNC_MESSAGES, isChecked).apply()
        }
    }

    companion object {
        private const val PREFS_NAME = "sync_messages_setting"
        private const val KEY_SYNC_MESSAGES = "KEY_SYNC_MESSAGES"

        fun getIntent(context: Context): Intent = Intent(context, SyncMessagesSettingActivity::class.java)
    }
}
