package com.selnotro.atwork.modules.chat.helper;

import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import com.selnotro.atwork.R;

import android.content.Context;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.newmessage.post.event.HideEventMessage;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Tells the open chat screens that messages were hidden, so they drop them from view.
 */
public class HideEventNotifier {

    public static final String ACTION_MESSAGES_HIDDEN = "ACTION_MESSAGES_HIDDEN";

    /** Extra of the broadcast: the delivery ids of the hidden messages. */
    public static final String DATA_HIDDEN_MESSAGE_IDS = "DATA_HIDDEN_MESSAGE_IDS";

    public static void notifyHidden(HideEventMessage hideEventMessage) {
        Intent intent = new Intent(ACTION_MESSAGES_HIDDEN);
        intent.putExtra(DATA_HIDDEN_MESSAGE_IDS, (Serializable) new ArrayList<>(hideEventMessage.mEnvIds));
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
        ChatHelper.refreshSessions();
    }

    /**
     * The line a withdrawn message leaves in its chat: who withdrew it.
     */
    public static String getUndoContent(Context context, ChatPostMessage message) {
        if (LoginUserInfo.getInstance().getLoginUserId(context).equals(message.from)) {
            return context.getString(R.string.undo_message_by_you);
        }
        String name = null != message.mMyNameInDiscussion ? message.mMyNameInDiscussion : message.mMyName;
        return context.getString(R.string.undo_message_by_other, null == name ? message.from : name);
    }
}
