/*
 * Renders an incoming Bing voice message as a left-side chat row, mirroring the text variant. The
 * constructors inflate the layout and find the views before registering listeners. Clicks and long
 * clicks on the content layout, voice label, title and jump views share one click path and one
 * long-click path, both gated on the inherited selectMode. Binding casts the message, starts the
 * confirmation check for the unread dot, fills the sender title through BingRoomManager and shows
 * the voice duration as text.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingVoiceMessage;
import com.selnotro.atwork.manager.BingRoomManager;
import com.selnotro.atwork.manager.model.ViewLoadOptions;

import java.util.UUID;

/**
 * Keeps the bound voice message for the click handlers and for getMessage.
 */
public class LeftBingVoiceChatItemView extends LeftBasicUserChatItemView {

    private LinearLayout contentLayout;

    private ImageView avatarView;
    private TextView nameView;
    private ImageView selectView;

    private TextView mTvTitle;

    private TextView clickJumpView;

    private TextView voiceView;



    private BingVoiceMessage message;

    private ImageView dotView;


    public LeftBingVoiceChatItemView(Context context) {
        super(context);
        initView();
        registerListener();
    }

    public LeftBingVoiceChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        registerListener();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chat_left_bing_voice_message, this);
        contentLayout = view.findViewById(R.id.ll_chat_left_content);
        avatarView = view.findViewById(R.id.chat_left_text_avatar);
        nameView = view.findViewById(R.id.chat_left_text_username);
        selectView = view.findViewById(R.id.left_text_select);
        mTvTitle = view.findViewById(R.id.tv_title);
        voiceView = view.findViewById(R.id.tv_voice);
        clickJumpView = view.findViewById(R.id.tv_click_jump);
        dotView = view.findViewById(R.id.iv_dot);
    }

    @Override
    protected void registerListener() {
        super.registerListener();

        contentLayout.setOnClickListener(v -> onItemClick());
        voiceView.setOnClickListener(v -> onItemClick());
        mTvTitle.setOnClickListener(v -> onItemClick());
        clickJumpView.setOnClickListener(v -> onItemClick());
        contentLayout.setOnLongClickListener(v -> onItemLongClick());
        voiceView.setOnLongClickListener(v -> onItemLongClick());
        mTvTitle.setOnLongClickListener(v -> onItemLongClick());
        clickJumpView.setOnLongClickListener(v -> onItemLongClick());
    }

    /**
     * Returns true only outside select mode, after the long-click listener has been told. In
     * select mode it returns false so the long press is not consumed.
     */
    private boolean onItemLongClick() {
        if (!selectMode) {
            chatItemLongClickListener.onBingLongClick(this.message);
            return true;
        }
        return false;
    }

    /**
     * A click in select mode flips the message's select flag and redraws the selector, for example
     * true becomes false and select(false) runs. Outside select mode it reaches onBingClick only
     * when a click listener is set.
     */
    private void onItemClick() {
        if (this.selectMode) {
            this.message.select = !this.message.select;
            this.select(this.message.select);
        } else if (this.chatItemClickListener != null) {
            this.chatItemClickListener.onBingClick(this.message);
        }
    }


    @Override
    public void bindMessage(ChatPostMessage message) {
        super.bindMessage(message);
        this.message = (BingVoiceMessage) message;
        String bingName = null;
        if (ParticipantType.Discussion == this.message.mToType) {
            bingName = this.message.to;
        }

        bindBingStatus();


        ViewLoadOptions options = ViewLoadOptions
                .create()
                .setTextView(mTvTitle)
                .setUserId(this.message.from)
                .setDomainId(this.message.mFromDomain)
                .setContent(bingName)
                .setExtra(AtworkApplication.getResourceString(R.string.bing_msg_receive_title));

        BingRoomManager.getInstance().showSenderView(options);
        voiceView.setText(this.message.getShowDuration());
    }

    /**
     * A fresh random tag is stored on the dot for each bind, and the callback acts only if that
     * tag is still there. This means only the latest bind can change the dot. A confirmed room
     * hides the dot and an unconfirmed one shows it.
     */
    private void bindBingStatus() {
        // the tag keeps a recycled view from taking a stale result
        String tag = UUID.randomUUID().toString();
        dotView.setTag(tag);
        BingRoomManager.getInstance().checkRoomConfirmed(message.mBingId, confirmed -> {
            if (tag.equals(dotView.getTag())) {
                if (confirmed) {
                    dotView.setVisibility(GONE);
                } else {
                    dotView.setVisibility(VISIBLE);
                }
            }
        });
    }


    @Override
    protected ImageView getSelectView() {
        return selectView;
    }

    @Override
    protected TextView getNameView() {
        return nameView;
    }

    @Override
    protected ImageView getAvatarView() {
        return avatarView;
    }

    @Override
    protected ChatPostMessage getMessage() {
        return message;
    }

    /**
     * No confirm, message-source or subtitle view is looked up for this layout, so each of these
     * returns null.
     */
    @Override
    protected TextView getConfirmEmergencyView() {
        return null;
    }

    @Override
    protected MessageSourceView getMessageSourceView() {
        return null;
    }

    @Override
    protected TextView getSubTitleView() {
        return null;
    }
}
