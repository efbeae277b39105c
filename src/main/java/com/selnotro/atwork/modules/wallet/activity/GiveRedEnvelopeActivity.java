/*
 * Starts the red-envelope giving screen in one of two ways and hosts GiveRedEnvelopeFragment to
 * read what the intent carries. newIntentForSource sends a single source, while
 * newIntentForDiscussions sends Mode.MULTI_DISCUSSIONS together with a discussion list;
 * changeStatusBar tints the bar in the wallet's light red.
 */
package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.SourceInfo;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.utils.statusbar.StatusBarUtils;
import com.selnotro.atwork.modules.wallet.ui.GiveRedEnvelopeFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GiveRedEnvelopeActivity extends SingleFragmentActivity {

    public static Intent newIntentForSource(Context context, SourceInfo sourceInfo) {
        Intent intent = new Intent(context, GiveRedEnvelopeActivity.class);
        // The source takes the key the mode shares (see newIntentForDiscussions); with no mode
        // there, the fragment gives in NORMAL mode.
        intent.putExtra("DATA_SOURCE_INFO", sourceInfo);
        return intent;
    }

    public static Intent newIntentForDiscussions(Context context, List<Discussion> discussionList) {
        Intent intent = new Intent(context, GiveRedEnvelopeActivity.class);
        // The mode goes under "DATA_SOURCE_INFO", the key a source also uses, so that key holds
        // either a SourceInfo or a Mode depending on which builder made the intent.
        intent.putExtra("DATA_SOURCE_INFO", Mode.MULTI_DISCUSSIONS);
        // The raw cast throws ClassCastException unless the caller passes an actual ArrayList.
        intent.putParcelableArrayListExtra("DATA_DISCUSSION_LIST", (ArrayList) discussionList);
        return intent;
    }


    @Override
    protected Fragment createFragment() {
        return new GiveRedEnvelopeFragment();
    }

    @Override
    public void changeStatusBar() {
        StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.wallet_light_red));

    }

    /**
     * Being Serializable lets a Mode value travel through Intent.putExtra, as
     * newIntentForDiscussions does.
     */
    public enum Mode implements Serializable {

        /**
         * 普通模式(给个人或讨论组发红包)
         */
        NORMAL,

        /**
         * 批量给讨论组发红包
         */
        MULTI_DISCUSSIONS
    }
}
