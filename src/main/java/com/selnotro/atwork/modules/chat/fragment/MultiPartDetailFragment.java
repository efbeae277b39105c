package com.selnotro.atwork.modules.chat.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.modules.chat.helper.ChatTextUtil;
import com.selnotro.atwork.modules.chat.helper.MultipartChatHelper;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of a merged forward (the activity's "DATA_MULTIPART_MSG"), loaded from their file
 * (fetched from the media centre when not on the device), each as "sender: text".
 */
public class MultiPartDetailFragment extends BaseFragment {

    private ArrayAdapter<String> mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(mAdapter);
        MultipartChatMessage multipart = (MultipartChatMessage) getActivity().getIntent().getSerializableExtra("DATA_MULTIPART_MSG");
        if (null != multipart) {
            getActivity().setTitle(multipart.mTitle);
            MultipartChatHelper.loadMultipartMessages(getActivity(), multipart, new MultipartChatHelper.MultipartLoadCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress() {
                }

                @Override
                public void onLoaded(List<ChatPostMessage> messages) {
                    for (ChatPostMessage message : messages) {
                        String text = message instanceof TextChatMessage ? ChatTextUtil.getShowText((TextChatMessage) message) : message.mBodyType;
                        mAdapter.add((null == message.mMyName ? message.from : message.mMyName) + ": " + text);
                    }
                }

                @Override
                public void onError() {
                    ToastUtil.showToastById(com.selnotro.atwork.R.string.multipart_load_failed);
                }
            });
        }
        return listView;
    }
}
