/*
 * Lets the user pick discussions in two ways. A tap on the list returns that single discussion at
 * once. The search action in the title bar opens SearchDiscussionActivity, whose toggles arrive
 * through the static onDiscussionSelectChanged into a list shared by every instance; when the
 * search returns and that list is not empty, the list becomes the result. Both ways return
 * RESULT_OK with an ArrayList under "DATA_DISCUSSION_LIST".
 */
package com.selnotro.atwork.modules.group.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.modules.group.module.DiscussionSelectControlAction;
import com.selnotro.atwork.support.SimpleListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a discussion the user is in; the pick comes back as "DATA_DISCUSSION_LIST".
 */
public class SelectDiscussionListActivity extends SimpleListActivity<Discussion> {

    public static Intent newIntent(Context context, DiscussionSelectControlAction action) {
        Intent intent = new Intent(context, SelectDiscussionListActivity.class);
        intent.putExtra("DATA_DISCUSSION_SELECT_CONTROL_ACTION", action);
        return intent;
    }

    /** Discussions toggled on in the search screen, in the order picked. */
    private static final List<Discussion> sSelectedDiscussions = new ArrayList<>();

    /** The search screen reports each toggle: a selected discussion joins the picks, a deselected one leaves. */
    public static void onDiscussionSelectChanged(Discussion discussion) {
        // Walks backwards so that removing index i skips nothing, and removes every entry with
        // this id, so a discussion is listed at most once; A on, B on, A off gives [B], and A on
        // again gives [B, A].
        for (int i = sSelectedDiscussions.size() - 1; i >= 0; i--) {
            if (sSelectedDiscussions.get(i).getId().equals(discussion.getId())) {
                sSelectedDiscussions.remove(i);
            }
        }
        if (discussion.isSelect()) {
            sSelectedDiscussions.add(discussion);
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared list is emptied so that picks from an earlier picker do not carry into this
        // one.
        sSelectedDiscussions.clear();
        android.widget.TextView searchView = findViewById(R.id.title_bar_common_right_text);
        searchView.setText(R.string.search_action);
        searchView.setVisibility(android.view.View.VISIBLE);
        // Passes this picker's own control action on to the search screen.
        searchView.setOnClickListener(v -> startActivityForResult(SearchDiscussionActivity.newIntent(this,
                getIntent().getParcelableExtra("DATA_DISCUSSION_SELECT_CONTROL_ACTION")), REQUEST_SEARCH));
    }

    /** The discussions picked in the search screen are this picker's result. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked whatever the result code is; with no picks the picker stays open.
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_SEARCH == requestCode && !sSelectedDiscussions.isEmpty()) {
            // Copied into a new list, so the result is not the static list itself.
            setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("DATA_DISCUSSION_LIST", new ArrayList<>(sSelectedDiscussions)));
            finish();
        }
    }

    /**
     * Request code of the search screen, the only request handled here.
     */
    private static final int REQUEST_SEARCH = 1;

    @Override
    protected CharSequence getListTitle() {
        DiscussionSelectControlAction action = getIntent().getParcelableExtra("DATA_DISCUSSION_SELECT_CONTROL_ACTION");
        // The control action's title is used when it is set; otherwise the default discussion
        // title.
        return null == action || null == action.getViewTitle() ? getString(R.string.title_discussion) : action.getViewTitle();
    }

    @Override
    protected List<Discussion> loadItems() {
        return DiscussionManager.getInstance().getDiscussions();
    }

    @Override
    protected void onItemPicked(Discussion discussion) {
        ArrayList<Discussion> picked = new ArrayList<>();
        picked.add(discussion);
        setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("DATA_DISCUSSION_LIST", picked));
        finish();
    }
}
