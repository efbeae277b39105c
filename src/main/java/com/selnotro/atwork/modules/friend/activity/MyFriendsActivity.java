package com.selnotro.atwork.modules.friend.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.manager.FriendListManager;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.support.AtworkBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user's friends, by name; a tap opens the friend's profile.
 */
public class MyFriendsActivity extends AtworkBaseActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, MyFriendsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_simple_list);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> onBackPressed());
        TextView titleView = findViewById(R.id.title_bar_common_title);
        titleView.setText(R.string.my_friends_title);

        final ListView listView = findViewById(R.id.contact_simple_list);
        final View emptyView = findViewById(R.id.tv_contact_simple_empty);
        new AsyncTask<Void, Void, List<User>>() {
            @Override
            protected List<User> doInBackground(Void... params) {
                return new ArrayList<>(FriendListManager.getInstance().getFriends());
            }

            @Override
            protected void onPostExecute(List<User> friends) {
                if (isFinishing()) {
                    return;
                }
                List<String> names = new ArrayList<>();
                for (User friend : friends) {
                    names.add(friend.getTitle());
                }
                emptyView.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
                listView.setAdapter(new ArrayAdapter<>(MyFriendsActivity.this, android.R.layout.simple_list_item_1, names));
                listView.setOnItemClickListener((parent, view, position, id) ->
                        startActivity(PersonalInfoActivity.createIntent(MyFriendsActivity.this, friends.get(position))));
            }
        }.execute();
    }
}
