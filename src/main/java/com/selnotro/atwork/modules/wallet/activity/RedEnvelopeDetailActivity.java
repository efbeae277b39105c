/*
 * Shows the details of one red envelope, reached either from a full chat message or from just its
 * id. Each builder writes under its own key, "DATA_RED_ENVELOPE_MESSAGE" or
 * "DATA_RED_ENVELOPE_ID", so an intent carries only one of them for RedEnvelopeDetailFragment to
 * read, and the status bar is tinted a fixed red.
 */
package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.infrastructure.utils.statusbar.StatusBarUtils;
import com.selnotro.atwork.modules.wallet.ui.RedEnvelopeDetailFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class RedEnvelopeDetailActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context, RedEnvelopeChatMessage redEnvelopeChatMessage) {
        Intent intent = new Intent(context, RedEnvelopeDetailActivity.class);
        intent.putExtra("DATA_RED_ENVELOPE_MESSAGE", redEnvelopeChatMessage);
        return intent;
    }

    public static Intent newIntentById(Context context, String redEnvelopeId) {
        Intent intent = new Intent(context, RedEnvelopeDetailActivity.class);
        intent.putExtra("DATA_RED_ENVELOPE_ID", redEnvelopeId);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new RedEnvelopeDetailFragment();
    }

    @Override
    public void changeStatusBar() {
        // The hex color string is parsed on each call rather than read from resources.
        StatusBarUtils.setColor(this, Color.parseColor("#C73E41"));
    }

}
