package com.selnotro.atwork.modules.group.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.group.fragment.GroupAtSelectFragment;
import com.selnotro.atwork.modules.group.module.DiscussionMemberSelectControlAction;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Hosts GroupAtSelectFragment, the discussion member picker; the members already picked go to
 * UserSelectActivity.SelectResultStore, where the picker takes them from and leaves its result.
 */
public class DiscussionMemberSelectActivity extends SingleFragmentActivity {

    public static Intent createIntent(Context context, DiscussionMemberSelectControlAction action) {
        UserSelectActivity.SelectResultStore.setSelectedList(action.getSelectedContacts());
        Intent intent = new Intent(context, DiscussionMemberSelectActivity.class);
        intent.putExtra("DATA_DISCUSSION_MEMBER_SELECT_CONTROL_ACTION", action);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        return new GroupAtSelectFragment();
    }
}
