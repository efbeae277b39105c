/*
 * Builds a RecyclerView whose ChatDetailAdapter is bound to mMessages, then starts an asynchronous
 * load of the forwarded messages. The load callback appends the results to that same list and
 * notifies the adapter. A tap reaches openMessage, which picks the action from the message's type.
 * The adapter, the load callback and openMessage all share mMessages, so it must stay the one list
 * the adapter was built with.
 */
package com.selnotro.atwork.modules.chat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.modules.chat.activity.MsgContentDetailActivity;
import com.selnotro.atwork.modules.chat.adapter.ChatDetailAdapter;
import com.selnotro.atwork.modules.chat.helper.MultipartChatHelper;
import com.selnotro.atwork.modules.chat.helper.VoicePlayer;
import com.selnotro.atwork.modules.image.activity.ImageSwitchInChatActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of a merged forward (the activity's "DATA_MULTIPART_MSG"), loaded from their file
 * (fetched from the media centre when not on the device), in ChatDetailAdapter's rows. A tap opens
 * a text on its own screen, a picture or video in the viewer, and plays a voice.
 */
public class MultiPartDetailFragment extends BaseFragment {

    /**
     * Only onLoaded fills this list, so after a load error or without the extra it stays empty and
     * shows no rows.
     */
    private final List<ChatPostMessage> mMessages = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView listView = new RecyclerView(getActivity());
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter keeps this list itself, so rows added later appear after a notify, with no
        // new adapter.
        ChatDetailAdapter adapter = new ChatDetailAdapter(getActivity(), mMessages, (position, holder) -> openMessage(position));
        listView.setAdapter(adapter);
        // Null when the activity was started without this extra; then the title is left unchanged
        // and nothing loads.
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
                    mMessages.addAll(messages);
                    // A whole-list notify, because the loaded messages are appended in one step.
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError() {
                    // On failure only a toast is shown, and the list keeps whatever it held.
                    ToastUtil.showToastById(com.selnotro.atwork.R.string.multipart_load_failed);
                }
            });
        }
        return listView;
    }

    /**
     * The position comes from the adapter's click callback and indexes mMessages.
     */
    private void openMessage(int position) {
        // NO_POSITION (-1) comes from a holder that is no longer bound, and mMessages.get(-1)
        // would throw.
        if (RecyclerView.NO_POSITION == position) {
            return;
        }
        ChatPostMessage message = mMessages.get(position);
        if (message instanceof TextChatMessage) {
            startActivity(MsgContentDetailActivity.createMsgContentDetailIntent(getActivity(), message));
        } else if (message instanceof ImageChatMessage || message instanceof MicroVideoChatMessage) {
            // The viewer reads its items from this static list, so each launch rebuilds it from
            // this forward's pictures and videos, in message order.
            ImageSwitchInChatActivity.sImageChatMessageList.clear();
            for (ChatPostMessage part : mMessages) {
                if (part instanceof ImageChatMessage || part instanceof MicroVideoChatMessage) {
                    ImageSwitchInChatActivity.sImageChatMessageList.add(part);
                }
            }
            Intent intent = new Intent(getActivity(), ImageSwitchInChatActivity.class);
            // The start index is the tapped message's place in the filtered list. For example,
            // with [text, image A, voice, video B], tapping B gives 1. The tapped message passed
            // the same type test, so indexOf finds it.
            intent.putExtra(ImageSwitchInChatActivity.INTENT_IMAGE_COUNT, ImageSwitchInChatActivity.sImageChatMessageList.indexOf(message));
            startActivity(intent);
        } else if (message instanceof VoiceChatMessage) {
            VoicePlayer.playVoiceMessage(getActivity(), (VoiceChatMessage) message, false, null);
        }
    }
}
