/*
 * Lists by name the members of one bing who have or have not confirmed it. onCreateView sets up an
 * empty list. onViewCreated reads the bing id and the wanted half from the host activity's intent.
 * It then builds the names on the shared executor and swaps them into the adapter on the main
 * thread.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember;
import com.selnotro.atwork.manager.BingRoomManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.bing.model.BingRoom;
import com.selnotro.atwork.support.BaseFragment;
import com.velbevan.executor.ExecutorProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The receivers of a bing who have confirmed it (Read) or not yet (Unread), by name.
 */
public class BingReadUnreadFragment extends BaseFragment {

    public enum ReadOrUnread {
        Read, Unread
    }

    private ArrayAdapter<String> adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        // The adapter starts empty and only holds display strings, one row per member.
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        return listView;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both values come from the activity's intent, not from fragment arguments, so any host
        // activity must put "bing_id" and "read_or_unread" in its own intent.
        final String bingId = getActivity().getIntent().getStringExtra("bing_id");
        final ReadOrUnread readOrUnread = (ReadOrUnread) getActivity().getIntent().getSerializableExtra("read_or_unread");
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... voids) {
                List<String> names = new ArrayList<>();
                BingRoom room = BingRoomManager.getInstance().findRoomById(AtworkApplication.baseContext, bingId);
                // An unknown bing or a room without members yields an empty list, which still
                // clears the adapter.
                if (null == room || null == room.mMemberList) {
                    return names;
                }
                for (BingMember member : room.mMemberList) {
                    // A member counts as confirmed when their id is not in the room's unconfirmed
                    // ids.
                    boolean confirmed = !room.mUnconfirmedUserIds.contains(member.mUserId);
                    // A member is kept when their state matches the wanted half. Read keeps
                    // confirmed members and Unread keeps the rest. A missing read_or_unread extra
                    // compares unequal to Read and so lists the unconfirmed members.
                    if (confirmed == (ReadOrUnread.Read == readOrUnread)) {
                        User user = UserManager.getInstance().findUserById(AtworkApplication.baseContext, member.mUserId, member.mDomainId);
                        // A member whose user cannot be found is shown by their raw user id.
                        names.add(null == user ? member.mUserId : user.getShowName());
                    }
                }
                return names;
            }

            @Override
            protected void onPostExecute(List<String> names) {
                // Clearing first replaces the old rows instead of appending to them.
                adapter.clear();
                adapter.addAll(names);
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }
}
