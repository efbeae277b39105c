/*
 * Opens the discussion search for a picker, passes the picker's control action on under
 * "DATA_DISCUSSION_SELECT_CONTROL_ACTION", and shows SearchDiscussionFragment.
 */
package com.selnotro.atwork.modules.group.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.group.fragment.SearchDiscussionFragment;
import com.selnotro.atwork.modules.group.module.DiscussionSelectControlAction;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts SearchDiscussionFragment for the discussion picker; the intent extras become its arguments.
 */
public class SearchDiscussionActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context, DiscussionSelectControlAction action) {
        return new Intent(context, SearchDiscussionActivity.class).putExtra("DATA_DISCUSSION_SELECT_CONTROL_ACTION", action);
    }

    @Override
    protected Fragment createFragment() {
        return new SearchDiscussionFragment();
    }
}
