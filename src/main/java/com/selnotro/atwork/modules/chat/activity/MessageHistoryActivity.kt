/*
 * Passes a MessageHistoryViewAction from the intent to the fragment. createIntent stores it under
 * DATA_MESSAGE_HISTORY_VIEW_ACTION. createFragment copies it from the intent into a new
 * MessageHistoryFragment's argument Bundle under that same key.
 */
package com.selnotro.atwork.modules.chat.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.selnotro.atwork.modules.chat.fragment.MessageHistoryFragment
import com.selnotro.atwork.support.SingleFragmentActivity

/**
 * Hosts MessageHistoryFragment, which reads the view action from its arguments.
 */
class MessageHistoryActivity : SingleFragmentActivity() {

    override fun createFragment(): Fragment {
        val fragment = MessageHistoryFragment()
        val bundle = Bundle()
        // If the intent lacks the extra, getParcelableExtra returns null, and the fragment's
        // arguments hold null under the key.
        bundle.putParcelable(DATA_MESSAGE_HISTORY_VIEW_ACTION, intent.getParcelableExtra<MessageHistoryViewAction>(DATA_MESSAGE_HISTORY_VIEW_ACTION))
        fragment.arguments = bundle
        return fragment
    }

    companion object {
        /**
         * One key serves both the intent extra and the fragment argument.
         */
        const val DATA_MESSAGE_HISTORY_VIEW_ACTION = "DATA_MESSAGE_HISTORY_VIEW_ACTION"

        fun createIntent(context: Context, viewAction: MessageHistoryViewAction): Intent {
            val intent = Intent(context, MessageHistoryActivity::class.java)
            intent.putExtra(DATA_MESSAGE_HISTORY_VIEW_ACTION, viewAction)
            return intent
        }
    }
}
