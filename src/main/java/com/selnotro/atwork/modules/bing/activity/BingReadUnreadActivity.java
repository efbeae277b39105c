/*
 * Hosts a BingReadUnreadFragment. createIntent packs the bing id under "bing_id" and a
 * ReadOrUnread value under "read_or_unread", which the screen is built from.
 */
package com.selnotro.atwork.modules.bing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.bing.fragment.BingReadUnreadFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class BingReadUnreadActivity extends SingleFragmentActivity{

    /**
     * Only delegates to the superclass; it adds no setup of its own.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        return new BingReadUnreadFragment();
    }

    public static Intent createIntent(Context context, String bingId, BingReadUnreadFragment.ReadOrUnread readOrUnread){
        Intent intent = new Intent();
        intent.putExtra("bing_id" , bingId);
        // Passed as an object extra, so the reader fetches it by the same key and casts it back to
        // ReadOrUnread.
        intent.putExtra("read_or_unread" , readOrUnread);
        intent.setClass(context, BingReadUnreadActivity.class);
        return intent;
    }
}
