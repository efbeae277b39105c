package com.selnotro.atwork.modules.group.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velbevan.cache.DiscussionCache;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.modules.group.module.DiscussionMemberSelectControlAction;
import com.selnotro.atwork.support.AtworkBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks members of a discussion. With select type 2 a tap picks one member and returns; otherwise
 * several are checked and "Done" returns them. The picked members are left in
 * UserSelectActivity.SelectResultStore, with RESULT_OK.
 */
public class DiscussionMemberSelectActivity extends AtworkBaseActivity {

    private static final String DATA_DISCUSSION_ID = "DATA_DISCUSSION_ID";
    private static final String DATA_SELECT_TYPE = "DATA_SELECT_TYPE";

    private final List<ShowListItem> mMembers = new ArrayList<>();
    private ListView mListView;

    public static Intent createIntent(Context context, DiscussionMemberSelectControlAction action) {
        Intent intent = new Intent(context, DiscussionMemberSelectActivity.class);
        intent.putExtra(DATA_DISCUSSION_ID, action.getDiscussionId());
        intent.putExtra(DATA_SELECT_TYPE, action.getSelectType());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion_member_select);

        String discussionId = getIntent().getStringExtra(DATA_DISCUSSION_ID);
        boolean single = DiscussionMemberSelectControlAction.SELECT_TYPE_SINGLE == getIntent().getIntExtra(DATA_SELECT_TYPE, 0);

        TextView titleView = findViewById(R.id.title_bar_common_title);
        titleView.setText(R.string.discussion_member_select_title);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());

        Discussion discussion = DiscussionCache.getInstance().getDiscussion(discussionId);
        if (null != discussion && null != discussion.mMemberContactList) {
            mMembers.addAll(discussion.mMemberContactList);
        }
        List<String> titles = new ArrayList<>();
        for (ShowListItem member : mMembers) {
            titles.add(member.getTitle());
        }

        mListView = findViewById(R.id.discussion_member_list);
        if (single) {
            mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
            mListView.setOnItemClickListener((parent, view, position, id) -> {
                List<ShowListItem> selected = new ArrayList<>();
                selected.add(mMembers.get(position));
                returnSelected(selected);
            });
        } else {
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, titles));
            TextView doneView = findViewById(R.id.title_bar_common_right_text);
            doneView.setText(R.string.done);
            doneView.setVisibility(View.VISIBLE);
            doneView.setOnClickListener(v -> {
                List<ShowListItem> selected = new ArrayList<>();
                SparseBooleanArray checked = mListView.getCheckedItemPositions();
                for (int i = 0; i < mMembers.size(); i++) {
                    if (checked.get(i)) {
                        selected.add(mMembers.get(i));
                    }
                }
                returnSelected(selected);
            });
        }
    }

    private void returnSelected(List<ShowListItem> selected) {
        UserSelectActivity.SelectResultStore.setSelectedList(selected);
        setResult(Activity.RESULT_OK);
        finish();
    }
}
