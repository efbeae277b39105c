/*
 * Shows the session list with SessionAdapter, which reads mSessions directly. onLoadFinished
 * replaces that list's contents, sorts them and notifies the adapter. A load is forced on every
 * onStart and on each ACTION_REFRESH_SESSION_LIST local broadcast. The receiver for that broadcast
 * is registered in onViewCreated and unregistered in onDestroyView. onViewCreated relies on
 * initViews having already found mSessionList.
 */
package com.selnotro.atwork.modules.chat.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.manager.BingRoomManager;
import com.selnotro.atwork.modules.bing.activity.BingListActivity;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.component.SessionItemView;
import com.selnotro.atwork.modules.chat.helper.ChatHelper;
import com.selnotro.atwork.modules.chat.session.ChatSessionLoader;
import com.selnotro.atwork.support.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The IM tab: the chats (sessions) ChatSessionLoader loads, those set on top first, then the
 * latest; reloaded when the sessions change. A tap opens the chat; the title bar's bing button
 * opens the bing list.
 */
public class SessionListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<Session>> {

    private ListView mSessionList;
    /**
     * The one backing list: the adapter and the click listener both index into it, so a row's
     * position equals its index here.
     */
    private final List<Session> mSessions = new ArrayList<>();
    private final SessionAdapter mAdapter = new SessionAdapter();

    /**
     * isAdded guards getLoaderManager, which needs an attached fragment. restartLoader with id 0
     * drops the old loader and builds a new ChatSessionLoader through onCreateLoader, and
     * forceLoad starts it at once.
     */
    private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                getLoaderManager().restartLoader(0, null, SessionListFragment.this).forceLoad();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_session_list, container, false);
    }

    @Override
    protected void initViews(View view) {
        mSessionList = view.findViewById(R.id.lv_sessions);
        View titleBar = view.findViewById(R.id.layout_session_title);
        ((TextView) titleBar.findViewById(R.id.title_bar_common_title)).setText(R.string.item_chat);
        titleBar.findViewById(R.id.title_bar_common_back).setVisibility(View.GONE);
        // The bing list opens only when the unread-count callback runs; a count above zero passes
        // true.
        titleBar.findViewById(R.id.session_list_bing).setOnClickListener(v -> BingRoomManager.getInstance().getUnreadCount(
                unread -> startActivity(BingListActivity.createIntent(mActivity, unread > 0))));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mSessionList must already have been set by initViews, or this call throws.
        mSessionList.setAdapter(mAdapter);
        // the org applying notice opens the applications, any other session its chat
        mSessionList.setOnItemClickListener((parent, itemView, position, id) ->
                startActivity(Session.EntryType.To_ORG_APPLYING == mSessions.get(position).entryType
                        ? com.selnotro.atwork.modules.organization.activity.OrgApplyingActivity.newIntent(mActivity)
                        : ChatDetailActivity.createIntent(mActivity, mSessions.get(position).identifier)));
        // Paired with the unregister in onDestroyView, so each view's lifetime holds one
        // registration.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mRefreshReceiver, new IntentFilter(ChatHelper.ACTION_REFRESH_SESSION_LIST));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads each time the fragment starts, even if the loader already holds data.
        getLoaderManager().restartLoader(0, null, this).forceLoad();
    }

    @Override
    public void onDestroyView() {
        // Unregisters before super, matching the registration made for this view.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mRefreshReceiver);
        super.onDestroyView();
    }

    @Override
    public Loader<List<Session>> onCreateLoader(int id, Bundle args) {
        return new ChatSessionLoader(mActivity);
    }

    @Override
    public void onLoadFinished(Loader<List<Session>> loader, List<Session> sessions) {
        mSessions.clear();
        // A null result leaves the list empty rather than keeping the old rows.
        if (null != sessions) {
            mSessions.addAll(sessions);
        }
        // Higher top comes first, and among equal top the newer lastTimestamp comes first.
        // Example: a (top 1, time 100) and b (top 0, time 500) compare as Integer.compare(0, 1) =
        // -1, so a precedes b. Two sessions with top 0 and times 100 and 500 put 500 first.
        Collections.sort(mSessions, (a, b) -> a.top != b.top ? Integer.compare(b.top, a.top) : Long.compare(b.lastTimestamp, a.lastTimestamp));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<Session>> loader) {
    }

    /** The sessions the list shows, in its order. */
    public List<Session> getShownSessions() {
        // A copy, so callers cannot change the list the adapter reads.
        return new ArrayList<>(mSessions);
    }

    private class SessionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSessions.size();
        }

        @Override
        public Session getItem(int position) {
            return mSessions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it changes when a reload reorders the sessions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView only when it is a SessionItemView; otherwise it makes a new one.
            SessionItemView itemView = convertView instanceof SessionItemView ? (SessionItemView) convertView : new SessionItemView(mActivity);
            itemView.bind(getItem(position));
            return itemView;
        }
    }
}
