/*
 * Hosts a BingListFragment. createIntent passes an unread flag and sets new-task and clear-top
 * flags, so the list can be started from any Context.
 */
package com.selnotro.atwork.modules.bing.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.bing.fragment.BingListFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class BingListActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new BingListFragment();
    }

    public static Intent createIntent(Context context, boolean hasUnreadMessage){
        Intent intent = new Intent();
        intent.setClass(context, BingListActivity.class);
        // Stored as a boolean extra, so the reading side must use the same key.
        intent.putExtra("DATA_BING_HAS_UNREAD", hasUnreadMessage);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

}
