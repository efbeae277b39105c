/*
 * Common base for chat rows showing a user's message. Subclasses supply the avatar, select mark,
 * source view and bound message, and bindMessage applies them in a fixed order. Hooks let
 * subclasses set width and background, and burn or normal styling is chosen per message. The
 * select mark's visibility follows the shared selectMode flag, and its image follows the message's
 * own select flag. Avatar taps report the sender, except while selecting.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.modules.chat.component.ChatItem;
import com.selnotro.atwork.modules.chat.listener.ChatItemClickListener;
import com.selnotro.atwork.modules.chat.listener.ChatItemClickListenerHolder;
import com.selnotro.atwork.modules.chat.listener.ChatItemLongClickListener;
import com.selnotro.atwork.modules.chat.listener.ChatItemLongClickListenerHolder;
import com.selnotro.atwork.modules.chat.listener.ChatPagingCallback;

/**
 * A chat row of a user's message: avatar, source tag, select mark and the bubble the subclass
 * draws. onLoadNextPage enters the list's select mode, onLoadPreviousPage leaves it.
 */
public abstract class BasicUserChatItemView extends RelativeLayout implements ChatItem, ChatItemClickListenerHolder, ChatItemLongClickListenerHolder, ChatPagingCallback {

    /**
     * Set by the paging callbacks; while true, avatar taps are ignored and the select mark is
     * visible.
     */
    protected boolean selectMode;

    protected ChatItemClickListener chatItemClickListener;

    protected ChatItemLongClickListener chatItemLongClickListener;

    public BasicUserChatItemView(Context context) {
        super(context);
    }

    public BasicUserChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract ImageView getAvatarView();

    protected abstract ImageView getSelectView();

    protected abstract MessageSourceView getMessageSourceView();

    protected abstract ChatPostMessage getMessage();

    protected abstract void updateAvatar(ChatPostMessage chatPostMessage);

    /**
     * Attaches nothing until a subclass calls it. The message is read at tap time, so the click
     * always reports the currently bound sender together with the sender's domain.
     */
    protected void registerListener() {
        ImageView avatarView = getAvatarView();
        if (null != avatarView) {
            avatarView.setOnClickListener(v -> {
                ChatPostMessage message = getMessage();
                if (!selectMode && null != message && null != chatItemClickListener) {
                    chatItemClickListener.onChatItemAction(message.from, message.mFromDomain);
                }
            });
        }
    }

    @Override
    public void bindMessage(ChatPostMessage chatPostMessage) {
        updateAvatar(chatPostMessage);
        MessageSourceView sourceView = getMessageSourceView();
        if (null != sourceView) {
            sourceView.bindSource(chatPostMessage);
        }
        // Width and background are empty hooks here, which subclasses override; they run before
        // and after the style is chosen.
        adjustWidth(chatPostMessage);
        if (chatPostMessage.isBurn()) {
            showBurnStyle();
        } else {
            showNormalStyle();
        }
        applyBackground();
        ImageView selectView = getSelectView();
        if (null != selectView) {
            selectView.setVisibility(selectMode ? VISIBLE : GONE);
        }
        // The mark's visibility comes from selectMode, while its image comes from the message's
        // own select flag.
        select(chatPostMessage.select);
    }

    protected void adjustWidth(ChatPostMessage message) {
    }

    protected void applyBackground() {
    }

    protected void showNormalStyle() {
        if (null != getMessageSourceView()) {
            getMessageSourceView().showNormalStyle();
        }
    }

    protected void showBurnStyle() {
        if (null != getMessageSourceView()) {
            getMessageSourceView().showBurnStyle();
        }
    }

    public void select(boolean selected) {
        ImageView selectView = getSelectView();
        if (null != selectView) {
            selectView.setImageResource(selected ? R.mipmap.icon_selected : R.mipmap.icon_seclect_no_circular);
        }
    }

    @Override
    public String getMsgId() {
        ChatPostMessage message = getMessage();
        // Null until a message is bound, as ChatItem requires.
        return null == message ? null : message.deliveryId;
    }

    @Override
    public void setChatItemClickListener(ChatItemClickListener listener) {
        this.chatItemClickListener = listener;
    }

    @Override
    public void setChatItemLongClickListener(ChatItemLongClickListener listener) {
        this.chatItemLongClickListener = listener;
    }

    @Override
    public void onLoadPreviousPage() {
        selectMode = false;
        if (null != getSelectView()) {
            getSelectView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadNextPage() {
        selectMode = true;
        if (null != getSelectView()) {
            getSelectView().setVisibility(View.VISIBLE);
        }
    }
}
