/*
 * Renders an incoming Bing text message as a left-side chat row. The constructors inflate the
 * layout and look up the child views before wiring listeners, because listener setup uses those
 * views. Clicks and long clicks on the content layout, title, content and jump views all go to one
 * shared click path and one shared long-click path. Both paths check the inherited selectMode: in
 * select mode a click flips the message's select flag, and otherwise events go to the Bing
 * listeners. Binding fills the title through BingRoomManager, sets the text and shows a dot while
 * the Bing is unconfirmed.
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
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.manager.BingRoomManager;
import com.selnotro.atwork.manager.model.ViewLoadOptions;

import java.util.UUID;

/**
 * Holds the bound message so that the click handlers and getMessage can reach it after bindMessage
 * has run.
 */
public class LeftBingTextChatItemView extends LeftBasicUserChatItemView {

    private LinearLayout contentLayout;

    private ImageView avatarView;

    private TextView nameView;

    private ImageView selectView;

    private TextView mTvTitle;

    private TextView contentView;


    private ImageView dotView;

    private BingTextMessage message;

    private TextView clickJumpView;



    public LeftBingTextChatItemView(Context context) {
        super(context);
        initView();
        registerListener();
    }

    public LeftBingTextChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        registerListener();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chat_left_bing_text_message, this);
        contentLayout = view.findViewById(R.id.ll_chat_left_content);
        avatarView = view.findViewById(R.id.chat_left_text_avatar);
        nameView = view.findViewById(R.id.chat_left_text_username);
        selectView = view.findViewById(R.id.left_text_select);
        mTvTitle = view.findViewById(R.id.tv_title);
        contentView = view.findViewById(R.id.tv_content);
        clickJumpView = view.findViewById(R.id.tv_click_jump);
        dotView = view.findViewById(R.id.iv_dot);
    }

    @Override
    protected void registerListener() {
        super.registerListener();
        contentLayout.setOnClickListener(v -> onItemClick());
        contentView.setOnClickListener(v -> onItemClick());
        mTvTitle.setOnClickListener(v -> onItemClick());
        clickJumpView.setOnClickListener(v -> onItemClick());
        contentLayout.setOnLongClickListener(v -> onItemLongClick());
        contentView.setOnLongClickListener(v -> onItemLongClick());
        mTvTitle.setOnLongClickListener(v -> onItemLongClick());
        clickJumpView.setOnLongClickListener(v -> onItemLongClick());
    }

    /**
     * Consumes the long press only outside select mode. In select mode it returns false so the
     * press is not swallowed.
     */
    private boolean onItemLongClick() {
        if (!selectMode) {
            chatItemLongClickListener.onBingLongClick(this.message);
            return true;
        }
        return false;
    }

    /**
     * In select mode a click flips message.select and redraws the selector with the new value. For
     * example, false becomes true and select(true) runs. Outside select mode a click is forwarded
     * only if a click listener is set.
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
        this.message = (BingTextMessage) message;
        String bingName = null;
        if (ParticipantType.Discussion == this.message.mToType) {
            bingName = this.message.to;
        }
        ViewLoadOptions options = ViewLoadOptions
                .create()
                .setTextView(mTvTitle)
                .setUserId(this.message.from)
                .setDomainId(this.message.mFromDomain)
                .setContent(bingName)
                .setExtra(AtworkApplication.getResourceString(R.string.bing_msg_receive_title));

        BingRoomManager.getInstance().showSenderView(options);

        bindBingStatus();

        contentView.setText(this.message.mContent);
    }

    /**
     * The room check may answer after the view has been rebound. If the view was bound to message
     * A with tag t1 and then to B with tag t2, A's late answer sees t2 and leaves the dot alone. A
     * matching answer hides the dot when the Bing is confirmed and shows it otherwise.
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
     * This item does not look up a confirm, message-source or subtitle view, so the three
     * overrides below supply none.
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
