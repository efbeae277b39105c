package com.selnotro.atwork.modules.chat.helper;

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
}
