/*
 * Shared base for chat items drawn on the right, which show the logged-in user's own messages. It
 * always loads the logged-in user's avatar rather than anything from the message. After the parent
 * bind, it hands the message and the resend listener to a send status view supplied by the
 * subclass. A subclass without a status view returns null from getChatSendStatusView, and that
 * step is skipped.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.util.AttributeSet;

import com.selnotro.atwork.chatpost.ChatPostMessageListener;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.modules.chat.listener.ReSendListenerHolder;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.utils.AvatarUtil;

public abstract class RightBasicUserChatItemView extends BasicUserChatItemView implements ReSendListenerHolder {
    /**
     * Stored by setReSendListener and passed on at each bind, so it must be set before bindMessage
     * for the status view to receive it.
     */
    private ChatPostMessageListener reSendListener;

    public RightBasicUserChatItemView(Context context) {
        super(context);
    }

    public RightBasicUserChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void updateAvatar(ChatPostMessage chatPostMessage) {
        // The message argument is not consulted; the user id and domain come from LoginUserInfo.
        AvatarUtil.loadAvatarWithDomain(getAvatarView(), LoginUserInfo.getInstance().getLoginUserId(getContext()),
                LoginUserInfo.getInstance().getLoginUserDomainId(getContext()), false, true);
    }

    @Override
    public void setReSendListener(ChatPostMessageListener chatPostMessageListener) {
        this.reSendListener = chatPostMessageListener;
    }

    @Override
    public void bindMessage(ChatPostMessage chatPostMessage) {
        super.bindMessage(chatPostMessage);

        updateSendStatus(chatPostMessage);
    }

    protected abstract ChatSendStatusView getChatSendStatusView();

    private void updateSendStatus(ChatPostMessage chatPostMessage) {
        ChatSendStatusView chatSendStatusView = getChatSendStatusView();
        // A null status view ends the update here, so such subclasses never receive the message or
        // the resend listener.
        if(chatSendStatusView == null) {
            return;
        }

        chatSendStatusView.setChatPostMessage(chatPostMessage);
        chatSendStatusView.setReSendListener(reSendListener);
    }
}
