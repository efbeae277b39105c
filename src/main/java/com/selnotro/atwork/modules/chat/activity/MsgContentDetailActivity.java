/*
 * Hosts a MsgContentDetailFragment for one chat message. createMsgContentDetailIntent stores the
 * ChatPostMessage under "DATA_MESSAGE". createFragment gives the fragment no arguments, so the
 * message travels only as the intent extra.
 */
package com.selnotro.atwork.modules.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.modules.chat.fragment.MsgContentDetailFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class MsgContentDetailActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new MsgContentDetailFragment();
    }

    public static Intent createMsgContentDetailIntent(Context context , ChatPostMessage chatPostMessage){
        Intent intent = new Intent(context, MsgContentDetailActivity.class);
        intent.putExtra("DATA_MESSAGE", chatPostMessage);
        return intent;
    }
}
