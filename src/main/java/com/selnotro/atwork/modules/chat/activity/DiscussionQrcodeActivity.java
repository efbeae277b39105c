/*
 * Opens a screen for a discussion's QR code by hosting a GroupQrcodeFragment. Callers build the
 * launch intent with createDiscussionQrcodeIntent, which stores the Discussion under
 * "data_discussion". onCreate reads it back into a field, and createFragment then passes it to the
 * fragment in a new arguments bundle under the same key.
 */
package com.selnotro.atwork.modules.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.modules.chat.fragment.GroupQrcodeFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class DiscussionQrcodeActivity extends SingleFragmentActivity {

    private Discussion discussion;
    private GroupQrcodeFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the field is already set if the base class builds the
        // fragment during that call.
        discussion = getIntent().getParcelableExtra("data_discussion");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {

        fragment = new GroupQrcodeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data_discussion", discussion);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The extra key must match the one read in onCreate, or the discussion arrives as null.
     */
    public static Intent createDiscussionQrcodeIntent(Context context, Discussion discussion) {
        Intent intent = new Intent();
        intent.setClass(context, DiscussionQrcodeActivity.class);
        intent.putExtra("data_discussion", discussion);
        return intent;
    }


}
