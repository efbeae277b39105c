/*
 * A chat list row for a red-envelope message shown on the right-hand side. It inflates its own
 * layout and wires clicks on the envelope and its detail link. bindMessage stores the message that
 * those clicks and getMessage read. The overridden getters hand the inflated avatar, select and
 * send-status views to the parent class.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.modules.wallet.activity.RedEnvelopeDetailActivity;
import com.selnotro.atwork.modules.wallet.redenvelope.RedEnvelopeHelper;
import com.selnotro.atwork.modules.wallet.component.RedEnvelopeInChatView;

public class RightRedEnvelopeChatItemView extends RightBasicUserChatItemView {

    private RedEnvelopeInChatView redEnvelopeView;
    private TextView checkDetailView;
    private ImageView avatarView;
    private ChatSendStatusView sendStatusView;
    private ImageView selectView;

    private RedEnvelopeChatMessage redEnvelopeMessage;

    public RightRedEnvelopeChatItemView(Context context) {
        super(context);

        // Views must be found before registerListener runs, because that method sets listeners on
        // redEnvelopeView and checkDetailView.
        initView();
        registerListener();
    }

    public RightRedEnvelopeChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
        registerListener();
    }


    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout to this view, so the lookups below search
        // this row's children.
        View view = layoutInflater.inflate(R.layout.chat_right_red_envelope, this);
        avatarView = (ImageView) view.findViewById(R.id.chat_right_red_envelope_avatar);
        selectView = (ImageView) view.findViewById(R.id.right_red_envelope_select);
        redEnvelopeView = (RedEnvelopeInChatView) view.findViewById(R.id.view_red_envelope_in_chat);
        checkDetailView = (TextView) view.findViewById(R.id.tv_check_detail);
        sendStatusView = (ChatSendStatusView) view.findViewById(R.id.chat_right_red_envelope_send_status);
    }

    @Override
    protected void registerListener() {
        super.registerListener();


        redEnvelopeView.setOnClickListener(view -> onRedEnvelopeClick());
        redEnvelopeView.setOnLongClickListener(view -> onRedEnvelopeLongClick());
        checkDetailView.setOnClickListener(v -> {
            // Reads the field at tap time, so it uses whichever message was bound last; before any
            // bindMessage call it is still null.
            Intent intent = RedEnvelopeDetailActivity.newIntent(getContext(), redEnvelopeMessage);
            getContext().startActivity(intent);
        });
    }

    private boolean onRedEnvelopeLongClick() {
        // Returning true consumes the long press; in select mode it returns false, so the press is
        // not consumed.
        if(!selectMode) {
            chatItemLongClickListener.onRedEnvelopeLongClick(redEnvelopeMessage);
            return true;
        }
        return false;
    }

    private void onRedEnvelopeClick() {
        // in selection mode a tap toggles the selection instead of opening the envelope
        if (selectMode) {
            // The selected flag is kept on the message object itself, and select then updates the
            // row to match it.
            redEnvelopeMessage.select = !redEnvelopeMessage.select;
            select(redEnvelopeMessage.select);

            return;
        }

        if (null != chatItemClickListener) {
            chatItemClickListener.onRedEnvelopeClick(redEnvelopeMessage);
        }
    }

    @Override
    public void bindMessage(ChatPostMessage chatPostMessage) {
        super.bindMessage(chatPostMessage);

        // The cast assumes this row is only bound to red-envelope messages; any other
        // ChatPostMessage throws ClassCastException.
        redEnvelopeMessage = (RedEnvelopeChatMessage) chatPostMessage;

        redEnvelopeView.bindMessage(redEnvelopeMessage);

        // The detail link appears only when RedEnvelopeHelper reports the envelope as self-sent in
        // a discussion, and is removed from layout otherwise.
        if(RedEnvelopeHelper.isSelfSentInDiscussion(redEnvelopeMessage)) {
            checkDetailView.setVisibility(VISIBLE);
        } else {
            checkDetailView.setVisibility(GONE);
        }
    }

    @Override
    protected ImageView getSelectView() {
        return selectView;
    }

    @Override
    protected ChatSendStatusView getChatSendStatusView() {
        return sendStatusView;
    }

    @Override
    protected ImageView getAvatarView() {
        return avatarView;
    }

    @Override
    protected ChatPostMessage getMessage() {
        return redEnvelopeMessage;
    }

    @Override
    protected MessageSourceView getMessageSourceView() {
        // This row supplies no message-source view.
        return null;
    }
}
