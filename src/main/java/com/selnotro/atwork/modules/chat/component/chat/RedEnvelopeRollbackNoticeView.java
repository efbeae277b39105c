/*
 * Displays a red envelope rollback notice: delivery time, formatted amount, a label for whether
 * the envelope came from a discussion or a user conversation, and a source line naming that
 * conversation. bindMessage stores the message, fills the fixed fields, then picks one of two
 * source binders by conversation type. Each binder uses the name carried in the message when
 * present. Otherwise the user path hands the text view to ShowNameHelper, and the discussion path
 * loads the discussion asynchronously, guarding the late result with a view tag.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.discussion.DiscussionAsyncNetService;
import com.selnotro.atwork.infrastructure.model.chat.RedEnvelopeRollbackNoticeChatMessage;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.manager.model.ViewLoadOptions;
import com.selnotro.atwork.modules.chat.component.ChatItem;
import com.selnotro.atwork.modules.wallet.redenvelope.RedEnvelopeHelper;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ShowNameHelper;

import java.util.UUID;

public class RedEnvelopeRollbackNoticeView extends LinearLayout implements ChatItem {

    private TextView timeView;
    private TextView moneyView;
    private TextView typeView;
    private TextView sourceView;

    /**
     * Kept from the latest bind; read by both source binders and by getMsgId.
     */
    private RedEnvelopeRollbackNoticeChatMessage message;

    public RedEnvelopeRollbackNoticeView(Context context) {
        super(context);
        initView();
    }

    public RedEnvelopeRollbackNoticeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.chat_red_envelope_rollback, this);

        timeView = v.findViewById(R.id.tv_time);
        moneyView = v.findViewById(R.id.tv_money);
        typeView = v.findViewById(R.id.tv_type);
        sourceView = v.findViewById(R.id.tv_source);
    }

    @Override
    public void bindMessage(ChatPostMessage chatPostMessage) {
        message = (RedEnvelopeRollbackNoticeChatMessage) chatPostMessage;
        timeView.setText(DateUtils.formatTime(message.deliveryTime, DateUtils.getTimeFormat(getContext())));
        moneyView.setText(RedEnvelopeHelper.formatMoney(message.mTransactionAmount));

        // Only Discussion and User conversation types are handled. Any other type leaves the type
        // and source views showing whatever text an earlier bind gave them.
        if(ParticipantType.Discussion == message.mConversationType) {
            typeView.setText(R.string.discussion_red_envelope);
            bindDiscussionSource();
        }else if(ParticipantType.User == message.mConversationType) {
            typeView.setText(R.string.user_red_envelope);
            bindUserSource();
        }

    }

    private void bindUserSource() {
        if(!StringUtils.isEmpty(message.mConversationName)) {
            // Clearing the tag makes any discussion lookup still pending from an earlier bind of
            // this view see a mismatch and drop its result. That late result therefore cannot
            // replace the name set here.
            sourceView.setTag(null);
            sourceView.setText(AtworkApplication.getResourceString(R.string.send_receiver_red_envelope, message.mConversationName));
            return;
        }


        // With no stored name, the lookup is keyed by conversation id and transaction domain. The
        // format string is passed as extra without any argument.
        ShowNameHelper.setDisplayName(ViewLoadOptions
                .create()
                .setUserId(message.mConversationId)
                .setDomainId(message.mTransactionDomainId)
                .setTextView(sourceView)
                .setExtra(AtworkApplication.getResourceString(R.string.send_receiver_red_envelope)));
    }

    private void bindDiscussionSource() {
        // Same short path as the user binder: a stored name is formatted directly and no network
        // lookup starts.
        if(!StringUtils.isEmpty(message.mConversationName)) {
            sourceView.setTag(null);
            sourceView.setText(AtworkApplication.getResourceString(R.string.send_receiver_red_envelope, message.mConversationName));
            return;
        }

        // tag the view so a late async result does not overwrite a recycled view
        String uuid = UUID.randomUUID().toString();
        sourceView.setTag(uuid);

        // The callback reads the tag when the discussion arrives and compares it with the uuid
        // captured here. If a later bind set a new uuid or cleared the tag to null, uuid.equals
        // returns false and the text stays as it is.
        DiscussionManager.getInstance().getDiscussionAsync(getContext(), message.mConversationId, new DiscussionAsyncNetService.DiscussionItemCallback() {
            @Override
            public void onDiscussionLoaded(@NonNull Discussion discussion) {
                Object sign = sourceView.getTag();
                boolean isTagSameOfAsync = uuid.equals(sign);

                if(isTagSameOfAsync) {
                    sourceView.setText(AtworkApplication.getResourceString(R.string.send_receiver_red_envelope, discussion.mName));
                }
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                // On failure the source text is left unchanged and the error code and message go
                // to the shared handler.
                ErrorHandleUtil.handleError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Uses the message stored by bindMessage, so it needs a prior bind.
     */
    public String getMsgId() {
        return message.deliveryId;
    }
}
