package com.selnotro.atwork.modules.chat.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.modules.chat.async.ChatAsyncStore;
import com.selnotro.atwork.modules.chat.cache.SessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat: its name as title and its latest messages, one line each. History fetched from the
 * server (ChatInfoFragment's roaming messages) is appended as it arrives.
 */
public class ChatDetailFragment extends BaseChatFragment {

    /** Extra of the "ROMAING_MESSAGE_RECEIVED" broadcast: the fetched messages. */
    public static final String EXTRA_ROMAING_MESSAGES = "EXTRA_ROMAING_MESSAGES";

    public static final String DATA_IDENTIFIER = "Identifier";

    private TextView mTvTitle;
    private ListView mMessageList;

    private String mIdentifier;
    private final List<ChatPostMessage> mMessages = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    private final BroadcastReceiver mRomaingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<ChatPostMessage> messages = (List<ChatPostMessage>) intent.getSerializableExtra(EXTRA_ROMAING_MESSAGES);
            if (null == messages) {
                return;
            }
            for (ChatPostMessage message : messages) {
                if (!mMessages.contains(message)) {
                    mMessages.add(message);
                }
            }
            refreshList();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_detail, container, false);
    }

    @Override
    protected void initViews(View view) {
        mTvTitle = view.findViewById(R.id.title_bar_common_title);
        mMessageList = view.findViewById(R.id.chat_detail_message_list);
        view.findViewById(R.id.title_bar_common_back).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (null != getArguments()) {
            mIdentifier = getArguments().getString(DATA_IDENTIFIER);
        }

        Session session = SessionManager.getInstance().getSession(mIdentifier, null);
        mTvTitle.setText(null != session ? session.name : "");

        mAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, new ArrayList<>());
        mMessageList.setAdapter(mAdapter);

        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).registerReceiver(mRomaingReceiver, new IntentFilter("ROMAING_MESSAGE_RECEIVED"));

        if (null != mIdentifier) {
            ChatAsyncStore.getInstance().loadLatestMessages(mActivity, mIdentifier, messages -> {
                if (!isAdded() || null == messages) {
                    return;
                }
                mMessages.clear();
                mMessages.addAll(messages);
                refreshList();
            });
        }
    }

    private void refreshList() {
        mAdapter.clear();
        for (ChatPostMessage message : mMessages) {
            mAdapter.add(message.getSessionShowTitle());
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).unregisterReceiver(mRomaingReceiver);
        super.onDestroyView();
    }

    @Override
    protected boolean onBackPressed() {
        mActivity.finish();
        return true;
    }
}
