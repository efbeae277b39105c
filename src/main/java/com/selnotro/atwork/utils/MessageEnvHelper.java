package com.selnotro.atwork.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.util.ArrayList;

/**
 * Tells the open screens, by local broadcast, that messages are gone from the local store: a
 * deleted message, or the envelopes (message ids) an event has taken away.
 */
public class MessageEnvHelper {

    public static final String ACTION_MESSAGE_DELETED = "ACTION_MESSAGE_DELETED";

    public static final String ACTION_EVENTS_DELETED = "ACTION_EVENTS_DELETED";

    public static final String DATA_MESSAGE_ID = "DATA_MESSAGE_ID";

    public static final String DATA_ENV_IDS = "DATA_ENV_IDS";

    public static void onMessageDeleted(Context context, ChatPostMessage message) {
        Intent intent = new Intent(ACTION_MESSAGE_DELETED);
        intent.putExtra(DATA_MESSAGE_ID, message.deliveryId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void deleteEvents(Context context, ArrayList<String> envIds) {
        Intent intent = new Intent(ACTION_EVENTS_DELETED);
        intent.putStringArrayListExtra(DATA_ENV_IDS, envIds);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
