/*
 * Builds the intent for the burn viewer. As a SingleFragmentActivity, it supplies a new
 * BurnDetailFragment as its only fragment.
 */
package com.selnotro.atwork.modules.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.modules.chat.fragment.BurnDetailFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/** The burn-after-reading viewer of one message ("DATA_MESSAGE") of a chat ("DATA_SESSION"). */
public class BurnDetailActivity extends SingleFragmentActivity {

    public static Intent createIntent(Context context, ChatPostMessage message, String sessionId) {
        return new Intent(context, BurnDetailActivity.class).putExtra("DATA_MESSAGE", message).putExtra("DATA_SESSION", sessionId);
    }

    @Override
    protected Fragment createFragment() {
        // The fragment gets no arguments, so the message and chat travel only in the activity's
        // intent.
        return new BurnDetailFragment();
    }
}
