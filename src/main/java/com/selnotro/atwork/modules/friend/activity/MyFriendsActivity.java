/*
 * Fills the three hooks of SimpleListActivity: the title string, the friends from
 * FriendListManager, and a pick that opens PersonalInfoActivity for that user. This activity is
 * not finished, so it stays open under the profile.
 */
package com.selnotro.atwork.modules.friend.activity;

import android.content.Context;
import android.content.Intent;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.manager.FriendListManager;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.support.SimpleListActivity;

import java.util.List;

/**
 * The logged-in user's friends, by name; a tap opens the friend's profile.
 */
public class MyFriendsActivity extends SimpleListActivity<User> {

    public static Intent getIntent(Context context) {
        return new Intent(context, MyFriendsActivity.class);
    }

    @Override
    protected CharSequence getListTitle() {
        return getString(R.string.my_friends_title);
    }

    @Override
    protected List<User> loadItems() {
        // Returns whatever FriendListManager holds when this is called; nothing is fetched here.
        return FriendListManager.getInstance().getFriends();
    }

    @Override
    protected void onItemPicked(User friend) {
        startActivity(PersonalInfoActivity.createIntent(this, friend));
    }
}
