/*
 * Opens the chat info screen for one Session. createIntent copies the session's type, identifier,
 * domain id and org id into extras, so the screen gets those four values rather than the Session
 * object.
 */
package com.selnotro.atwork.modules.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.modules.chat.fragment.ChatInfoFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts ChatInfoFragment: the info and settings of one chat.
 */
public class ChatInfoActivity extends SingleFragmentActivity {

    public static Intent createIntent(Context context, Session session) {
        // The session must not be null, since its fields are read here; later changes to it do not
        // reach the screen.
        Intent intent = new Intent(context, ChatInfoActivity.class);
        intent.putExtra("CHAT_INFO_TYPE", session.type);
        intent.putExtra("DATA_CHAT_IDENTIFIER", session.identifier);
        intent.putExtra("DATA_CHAT_DOMAIN_ID", session.mDomainId);
        intent.putExtra("DATA_ORG_ID", session.orgId);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        // The fragment gets no arguments of its own.
        return new ChatInfoFragment();
    }
}
