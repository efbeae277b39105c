/*
 * Right-side chat item for a bing text message: a sender title, the message content and a jump
 * label inside one content layout. Click and long click on the layout or any of its three text
 * views all go to the same two handlers. Those handlers toggle selection in select mode and
 * otherwise forward to the item listeners. bindMessage runs the parent bind first, keeps the bing
 * message, and asks BingRoomManager to fill the title from the sender's user and domain, adding
 * the discussion id when the message went to a discussion.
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
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.utils.ViewHelper;

public class RightBingTextChatItemView extends RightBasicUserChatItemView {
    private ImageView avatarView;
    private TextView mTvTitle, contentView, clickJumpView;
    private LinearLayout contentLayout;
    private ImageView selectView;
    /**
     * Set in bindMessage and shared by both click handlers and getMessage.
     */
    private BingTextMessage message;

    public RightBingTextChatItemView(Context context) {
        super(context);

        // initView must run before registerListener, because the listeners are attached to the
        // views it looks up.
        initView();
        registerListener();
    }

    public RightBingTextChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
        registerListener();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.chat_right_bing_text_message, this);

        contentLayout = v.findViewById(R.id.ll_chat_right_content);
        avatarView = v.findViewById(R.id.chat_right_text_avatar);
        selectView = v.findViewById(R.id.right_text_select);

        mTvTitle = v.findViewById(R.id.tv_title);
        contentView = v.findViewById(R.id.tv_content);
        clickJumpView = v.findViewById(R.id.tv_click_jump);
    }

    @Override
    protected void registerListener() {
        super.registerListener();

        // The same handler is set on the container and on each child text view, so a tap anywhere
        // in the bubble behaves the same.
        contentLayout.setOnClickListener(v -> handleClick());
        contentView.setOnClickListener(v -> handleClick());
        mTvTitle.setOnClickListener(v -> handleClick());
        clickJumpView.setOnClickListener(v -> handleClick());

        contentLayout.setOnLongClickListener(v -> handleLongClick());
        contentView.setOnLongClickListener(v -> handleLongClick());
        mTvTitle.setOnLongClickListener(v -> handleLongClick());
        clickJumpView.setOnLongClickListener(v -> handleLongClick());
    }

    private boolean handleLongClick() {
        // Returning false in select mode leaves the long press unconsumed, and the bing long-click
        // callback is not reached.
        if (selectMode) {
            return false;
        }

        chatItemLongClickListener.onBingLongClick(message);
        return true;
    }

    private void handleClick() {
        if (selectMode) {
            // The selection flag lives on the message object itself; it is flipped and then the
            // select icon is updated to match.
            message.select = !message.select;
            select(message.select);
        } else {
            // With no click listener set, a tap outside select mode does nothing.
            if (chatItemClickListener != null) {
                chatItemClickListener.onBingClick(message);
            }
        }
    }

    @Override
    public void bindMessage(ChatPostMessage chatPostMessage) {
        super.bindMessage(chatPostMessage);

        this.message = (BingTextMessage) chatPostMessage;

        // For a discussion message the recipient id is the discussion id. For any other target
        // type, null is passed as content.
        String discussionId = ParticipantType.Discussion == message.mToType ? message.to : null;
        ViewLoadOptions viewLoadOptions = ViewLoadOptions.create()
                .setTextView(mTvTitle)
                .setUserId(message.from)
                .setDomainId(message.mFromDomain)
                .setContent(discussionId)
                .setExtra(AtworkApplication.getResourceString(R.string.bing_msg_receive_title));
        BingRoomManager.getInstance().showSenderView(viewLoadOptions);
        contentView.setText(message.mContent);
    }

    @Override
    protected ImageView getSelectView() {
        return selectView;
    }

    @Override
    protected ImageView getAvatarView() {
        return avatarView;
    }

    @Override
    protected ChatPostMessage getMessage() {
        return message;
    }

    @Override
    protected void showNormalStyle() {
        super.showNormalStyle();
        // After the parent switches style, the content layout's background is refreshed as well;
        // showBurnStyle does the same.
        ViewHelper.refreshViewBackground(contentLayout);

    }

    @Override
    protected void showBurnStyle() {
        super.showBurnStyle();
        ViewHelper.refreshViewBackground(contentLayout);
    }

    @Override
    protected ChatSendStatusView getChatSendStatusView() {
        // Returning null makes the base class skip its send-status update, so this item gets no
        // status view and no resend listener.
        return null;
    }

    @Override
    protected MessageSourceView getMessageSourceView() {
        // This layout has no source label view.
        return null;
    }
}
