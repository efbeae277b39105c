package com.selnotro.atwork.modules.chat.helper;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.DiscussionNotifyMessage;
import com.selnotro.atwork.modules.chat.fragment.ChatInfoFragment;
import com.selnotro.atwork.modules.chat.fragment.SessionInvalidTips;

/**
 * What is left to do when the login user is no longer in a discussion: its messages go, its open
 * chat info closes, and an open chat tells the user why.
 */
public class DiscussionHelper {

    /** The user left the discussion or was removed from it. */
    public static void onExitDiscussion(String discussionId) {
        BurnReadHelper.clearDiscussionData(AtworkApplication.baseContext, discussionId);
        ChatInfoFragment.sendFinishBroadcast(AtworkApplication.baseContext, discussionId);
    }

    public static void onDiscussionDismissed(String discussionId) {
        onExitDiscussion(discussionId);
    }

    /**
     * Tells an open chat of the discussion that it is gone ("SESSION_INVALID"); showTip false
     * only refreshes the session list.
     */
    public static void notifyRemoved(DiscussionNotifyMessage message, boolean showTip) {
        if (showTip) {
            Intent intent = new Intent("SESSION_INVALID");
            intent.putExtra("SESSION_INVALID_ID", message.getDiscussionId());
            intent.putExtra("SESSION_INVALID_TYPE", SessionInvalidTips.TYPE_DISCUSSION);
            LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
        }
        ChatHelper.refreshSessions();
    }
}
