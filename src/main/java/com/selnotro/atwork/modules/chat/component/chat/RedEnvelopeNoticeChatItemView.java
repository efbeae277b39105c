/*
 * Shows a one-line notice for a red envelope grab message in the chat list. bindMessage casts and
 * keeps the message, then puts its session show title into the notice text. The kept message also
 * supplies getMsgId, so that method relies on a prior bind.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.chat.RedEnvelopeGrabNoticeChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.modules.chat.component.ChatItem;

public class RedEnvelopeNoticeChatItemView extends RelativeLayout implements ChatItem {
    /**
     * Public, and assigned only in bindMessage, so it stays null until the first bind.
     */
    public RedEnvelopeGrabNoticeChatMessage redEnvelopeMessage;
    private TextView noticeText;

    public RedEnvelopeNoticeChatItemView(Context context) {
        super(context);
        initView();
    }

    public RedEnvelopeNoticeChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.chat_red_envelope_grabbed_notice_message, this);
        noticeText = v.findViewById(R.id.tv_notice);
    }

    @Override
    public void bindMessage(ChatPostMessage chatPostMessage) {

        // The cast throws ClassCastException for any other message type, so only grab notices may
        // be routed to this view.
        redEnvelopeMessage = (RedEnvelopeGrabNoticeChatMessage) chatPostMessage;
        noticeText.setText(redEnvelopeMessage.mSessionShowTitle);
    }

    /**
     * Reads the message kept by bindMessage; calling it before any bind dereferences null.
     */
    public String getMsgId() {
        return redEnvelopeMessage.deliveryId;
    }
}
