/*
 * Turns wallet notify messages about red envelopes into chat notice messages and stores them in
 * their sessions. A grab notice first gets a session title that buildGrabTip makes from the giver
 * and grabber; a rollback notice is stored as created. In both cases showMsg goes to
 * SessionManager and also decides whether a system notification is posted and the session list
 * refreshed.
 */
package com.selnotro.atwork.modules.wallet.notify;

import android.content.Context;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.chat.RedEnvelopeGrabNoticeChatMessage;
import com.selnotro.atwork.infrastructure.model.chat.RedEnvelopeRollbackNoticeChatMessage;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.wallet.RedEnvelopeHandleNotifyMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.wallet.RedEnvelopeRollbackNotifyMessage;
import com.selnotro.atwork.manager.model.ViewLoadOptions;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.helper.ChatHelper;
import com.selnotro.atwork.utils.MessageNotifier;
import com.selnotro.atwork.utils.ShowNameHelper;

public class RedEnvelopeNoticeHelper {

    public static void sendGrabNotice(Context context, RedEnvelopeHandleNotifyMessage msg, boolean showMsg) {
        RedEnvelopeGrabNoticeChatMessage chatMessage = RedEnvelopeGrabNoticeChatMessage.newMessage(context, msg);
        String tip = buildGrabTip(context, chatMessage);
        // The title is set before the message is added, so the stored message already carries the
        // tip.
        chatMessage.setSessionShowTitle(tip);

        SessionManager.getInstance().addMessageOnce(chatMessage, showMsg);

        // With showMsg false the notice is only stored, with no notification and no session
        // refresh.
        if(showMsg) {
            MessageNotifier.notifyMessage(chatMessage);
            ChatHelper.refreshSessions();
        }
    }

    public static void sendRollbackNotice(Context context, RedEnvelopeRollbackNotifyMessage msg, boolean showMsg) {
        RedEnvelopeRollbackNoticeChatMessage chatMessage = RedEnvelopeRollbackNoticeChatMessage.newMessage(context, msg);

        SessionManager.getInstance().addMessageOnce(chatMessage, showMsg);

        if(showMsg) {
            MessageNotifier.notifyMessage(chatMessage);
            ChatHelper.refreshSessions();
        }
    }


    /**
     * msg.from is the giver and mOperatorId is the grabber. When either one is the current user,
     * "you" replaces the name (as grabber "You", as giver "you"); when the current user both gave
     * and grabbed, the giver becomes "self". Other names are resolved within the discussion.
     */
    private static String buildGrabTip(Context context, RedEnvelopeGrabNoticeChatMessage msg) {

        String grabber = null;
        String giver = null;

        // The giver is checked first; only when the giver is someone else does the grabber check
        // choose between the last two branches.
        if(User.isLoginUser(context, msg.from)) {

            if(User.isLoginUser(context, msg.mOperatorId)) {

                grabber = context.getString(R.string.you);
                giver = context.getString(R.string.self);

            } else {

                // The grabber's name comes from the operator id and domain, while the giver's in
                // the branches below uses msg.from and mFromDomain.
                grabber = ShowNameHelper.getDisplayName(ViewLoadOptions.create().setUserId(msg.mOperatorId).setDomainId(msg.mOperatorDomain).setContent(msg.getDiscussionId()));
                giver = context.getString(R.string.red_envelope_giver_you);

            }
        } else if(User.isLoginUser(context, msg.mOperatorId)) {

            giver = ShowNameHelper.getDisplayName(ViewLoadOptions.create().setUserId(msg.from).setDomainId(msg.mFromDomain).setContent(msg.getDiscussionId()));
            grabber = context.getString(R.string.you);

        } else {
            giver = ShowNameHelper.getDisplayName(ViewLoadOptions.create().setUserId(msg.from).setDomainId(msg.mFromDomain).setContent(msg.getDiscussionId()));
            grabber = ShowNameHelper.getDisplayName(ViewLoadOptions.create().setUserId(msg.mOperatorId).setDomainId(msg.mOperatorDomain).setContent(msg.getDiscussionId()));
        }


        // Every branch sets both names, and the format takes grabber then giver; for example,
        // another user grabbing the current user's envelope yields that user's display name and
        // the red_envelope_giver_you string.
        return context.getString(R.string.red_envelope_had_been_grabbed_chat_tip, grabber, giver);
    }

}
