package com.selnotro.atwork.modules.group.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.model.SessionBuilder;
import com.selnotro.atwork.support.AtworkBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The group chats (discussions) the user is in, by name; a tap opens the chat.
 */
public class DiscussionListActivity extends AtworkBaseActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, DiscussionListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_simple_list);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> onBackPressed());
        TextView titleView = findViewById(R.id.title_bar_common_title);
        titleView.setText(R.string.title_discussion);

        final ListView listView = findViewById(R.id.contact_simple_list);
        final View emptyView = findViewById(R.id.tv_contact_simple_empty);
        new AsyncTask<Void, Void, List<Discussion>>() {
            @Override
            protected List<Discussion> doInBackground(Void... params) {
                return new ArrayList<>(DiscussionManager.getInstance().getDiscussions());
            }

            @Override
            protected void onPostExecute(List<Discussion> discussions) {
                if (isFinishing()) {
                    return;
                }
                List<String> names = new ArrayList<>();
                for (Discussion discussion : discussions) {
                    names.add(discussion.getTitle());
                }
                emptyView.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
                listView.setAdapter(new ArrayAdapter<>(DiscussionListActivity.this, android.R.layout.simple_list_item_1, names));
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    Discussion discussion = discussions.get(position);
                    SessionManager.getInstance().getOrCreateSession(SessionBuilder.create(SessionType.Discussion, discussion).setOrgId(discussion.mOrgId));
                    startActivity(ChatDetailActivity.createIntent(DiscussionListActivity.this, discussion.mDiscussionId));
                });
            }
        }.execute();
    }
}
