package com.selnotro.atwork.modules.chat.activity;

import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Base of the conference screens opened from a chat: each hosts the fragment its createFragment
 * gives.
 */
public abstract class ChatConferenceBaseActivity extends SingleFragmentActivity {
}
