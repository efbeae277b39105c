/*
 * Builds a scrolling TextView in code, with no layout file, and returns it as the fragment's view.
 * It fills the view from the message in the host activity's intent. Only a TextChatMessage gets
 * text, so any other type or a missing extra leaves an empty view that a tap still closes.
 */
package com.selnotro.atwork.modules.chat.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.modules.chat.helper.ChatTextManager;
import com.selnotro.atwork.modules.chat.helper.ChatTextUtil;
import com.selnotro.atwork.support.BaseFragment;

/**
 * A message's whole text on its own screen (the activity's "DATA_MESSAGE"), links live; a tap
 * closes it.
 */
public class MsgContentDetailFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView contentView = new TextView(getActivity());
        // 16 dp converted to pixels, so at a density of 2.0 each side gets 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        contentView.setPadding(padding, padding, padding, padding);
        contentView.setTextSize(18);
        // Lets text longer than the screen scroll inside the view.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Casting a missing extra gives null, which fails the instanceof test below, so the view
        // stays empty.
        ChatPostMessage message = (ChatPostMessage) getActivity().getIntent().getSerializableExtra("DATA_MESSAGE");
        if (message instanceof TextChatMessage) {
            // getShowText turns null content into "", so linkify always receives a string.
            contentView.setText(ChatTextManager.getDefaultInstance().linkify(getActivity(), contentView, ChatTextUtil.getShowText((TextChatMessage) message)));
        }
        contentView.setOnClickListener(v -> getActivity().finish());
        return contentView;
    }
}
