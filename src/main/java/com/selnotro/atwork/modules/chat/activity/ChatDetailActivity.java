package com.selnotro.atwork.modules.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.chat.fragment.ChatDetailFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The chat screen. It is opened by the chat's identifier, which the intent carries under
 * "Identifier".
 */
public class ChatDetailActivity extends SingleFragmentActivity {

    /**
     * Whether the open chat is in burn-after-reading mode.
     */
    public static boolean sIsBurnMode = false;

    public static Intent createIntent(Context context, String identifier) {
        Intent intent = new Intent();
        intent.setClass(context, ChatDetailActivity.class);
        intent.putExtra(ChatDetailFragment.DATA_IDENTIFIER, identifier);
        return intent;
    }

    /** The chat with identifier, sending messages (made for it) as it opens. */
    public static Intent getIntentWithMessages(Context context, String identifier, java.util.List<? extends com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage> messages) {
        return createIntent(context, identifier).putExtra(ChatDetailFragment.DATA_SEND_MESSAGES, new java.util.ArrayList<>(messages));
    }

    @Override
    protected Fragment createFragment() {
        return new ChatDetailFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sIsBurnMode = false;
    }
}
