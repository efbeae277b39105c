/*
 * Adds the parts that belong to messages from other people on top of the base row. It loads the
 * sender's avatar with its domain. After the base bind, it shows the sender's name only in a
 * discussion, always hides the subtitle, and shows the emergency confirm button only while an
 * emergency message is unconfirmed.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.utils.AvatarUtil;

/**
 * A row of a message someone else sent: in a discussion the sender's name shows above the bubble,
 * and an emergency message offers its confirm button until confirmed.
 */
public abstract class LeftBasicUserChatItemView extends BasicUserChatItemView {

    public LeftBasicUserChatItemView(Context context) {
        super(context);
    }

    public LeftBasicUserChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract TextView getNameView();

    protected abstract TextView getSubTitleView();

    protected abstract TextView getConfirmEmergencyView();

    @Override
    protected void updateAvatar(ChatPostMessage chatPostMessage) {
        AvatarUtil.loadAvatarWithDomain(getAvatarView(), chatPostMessage.from, chatPostMessage.mFromDomain, false, true);
    }

    @Override
    public void bindMessage(ChatPostMessage chatPostMessage) {
        // The base bind runs first, so avatar, style and select state are in place before the name
        // and buttons are set.
        super.bindMessage(chatPostMessage);
        TextView nameView = getNameView();
        if (null != nameView) {
            boolean discussion = ParticipantType.Discussion == chatPostMessage.mToType;
            nameView.setVisibility(discussion ? VISIBLE : GONE);
            // Prefers the discussion nickname, then the plain name, and finally the sender id, so
            // a message with neither name shows its from value.
            String name = null != chatPostMessage.mMyNameInDiscussion ? chatPostMessage.mMyNameInDiscussion : chatPostMessage.mMyName;
            // The text is set even when the view is hidden, so that it is current if the row is
            // reused in a discussion.
            nameView.setText(null == name ? chatPostMessage.from : name);
        }
        TextView subTitleView = getSubTitleView();
        if (null != subTitleView) {
            subTitleView.setVisibility(GONE);
        }
        TextView confirmView = getConfirmEmergencyView();
        if (null != confirmView) {
            // For example, an emergency message that is already confirmed hides the button, and so
            // does any message that is not an emergency.
            confirmView.setVisibility(chatPostMessage.isEmergency() && !chatPostMessage.isEmergencyConfirmed() ? VISIBLE : GONE);
        }
    }
}
