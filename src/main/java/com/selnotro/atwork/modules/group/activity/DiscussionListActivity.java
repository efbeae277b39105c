/*
 * Lists discussions from DiscussionManager through the hooks of SimpleListActivity. A pick first
 * gets or creates a discussion session built from it, with its org id, and only then starts the
 * chat screen by discussion id.
 */
package com.selnotro.atwork.modules.group.activity;

import android.content.Context;
import android.content.Intent;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.model.SessionBuilder;
import com.selnotro.atwork.support.SimpleListActivity;

import java.util.List;

/**
 * The group chats (discussions) the user is in, by name; a tap opens the chat.
 */
public class DiscussionListActivity extends SimpleListActivity<Discussion> {

    public static Intent getIntent(Context context) {
        return new Intent(context, DiscussionListActivity.class);
    }

    @Override
    protected CharSequence getListTitle() {
        return getString(R.string.title_discussion);
    }

    @Override
    protected List<Discussion> loadItems() {
        // Reads the discussions DiscussionManager already holds; nothing is fetched here.
        return DiscussionManager.getInstance().getDiscussions();
    }

    @Override
    protected void onItemPicked(Discussion discussion) {
        // Runs before the chat screen starts, so a session for this discussion exists by the time
        // ChatDetailActivity opens.
        SessionManager.getInstance().getOrCreateSession(SessionBuilder.create(SessionType.Discussion, discussion).setOrgId(discussion.mOrgId));
        startActivity(ChatDetailActivity.createIntent(this, discussion.mDiscussionId));
    }
}
