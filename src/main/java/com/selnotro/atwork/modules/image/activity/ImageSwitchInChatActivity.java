package com.selnotro.atwork.modules.image.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.modules.image.viewer.ImageSwitcherFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the pictures of a chat in ImageSwitcherFragment: the messages the caller put in
 * {@link #sImageChatMessageList}, starting at the position given as "image_count".
 */
public class ImageSwitchInChatActivity extends SingleFragmentActivity {

    public static final String INTENT_IMAGE_COUNT = "image_count";

    /**
     * The messages to page through, filled by the caller before it starts this screen.
     */
    public static List<ChatPostMessage> sImageChatMessageList = new ArrayList<>();

    @Override
    protected Fragment createFragment() {
        ArrayList<ChatPostMessage> messages = new ArrayList<>(sImageChatMessageList);
        Bundle args = new Bundle();
        args.putSerializable("image_data", messages);
        args.putInt(INTENT_IMAGE_COUNT, Math.max(0, Math.min(messages.size() - 1, getIntent().getIntExtra(INTENT_IMAGE_COUNT, 0))));
        args.putString("DATA_BING_ID", getIntent().getStringExtra("DATA_BING_ID"));
        ImageSwitcherFragment fragment = new ImageSwitcherFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
