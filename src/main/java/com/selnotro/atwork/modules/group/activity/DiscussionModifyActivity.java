/*
 * Starts the discussion edit screen with the discussion and the kind of change to make, stored
 * under the key constants of DiscussionModifyFragment.
 */
package com.selnotro.atwork.modules.group.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.modules.group.fragment.DiscussionModifyFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts DiscussionModifyFragment; the intent extras become its arguments.
 */
public class DiscussionModifyActivity extends SingleFragmentActivity {

    public static Intent createIntent(Context context, Discussion discussion, DiscussionModifyFragment.DiscussionModifyType modifyType) {
        Intent intent = new Intent(context, DiscussionModifyActivity.class);
        // The keys come from the fragment class, so the code that writes the extras and the code
        // that reads them use the same names.
        intent.putExtra(DiscussionModifyFragment.DATA_DISCUSSION, discussion);
        intent.putExtra(DiscussionModifyFragment.DATA_MODIFY_TYPE, modifyType);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new DiscussionModifyFragment();
    }
}
