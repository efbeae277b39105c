package com.selnotro.atwork.modules.bing.fragment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;
import com.selnotro.atwork.modules.bing.util.BingBroadcastSender;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Tells the open bing screens what changed, through the local broadcasts BingListFragment and
 * BingDetailFragment listen for.
 */
public class BingFragmentHelper {

    private static void send(Intent intent) {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
    }

    /** The bing list and the open detail's header (confirm count, sender, receivers) redraw. */
    public static void refreshBingList() {
        BingBroadcastSender.sendAdapterRefresh();
        send(new Intent("ACTION_REFRESH_UI"));
    }

    /** New replies reach the open detail of their bing. */
    public static void onMessagesReceived(List<? extends ChatPostMessage> replies) {
        Intent intent = new Intent("ACTION_NEW_REPLY");
        intent.putExtra("DATA_MESSAGES", (Serializable) new ArrayList<>(replies));
        send(intent);
    }

    /** A voice reply stopped playing. */
    public static void markVoicePlayed(VoiceChatMessage voiceChatMessage) {
        Intent intent = new Intent("ACTION_STOP_VOICE_REPLY");
        intent.putExtra("DATA_MESSAGES", voiceChatMessage);
        send(intent);
    }

    /** An attachment's transfer state changed. */
    public static void notifyFileStatusChanged() {
        send(new Intent("ACTION_REFRESH_BING_ATTACH_LIGHTLY"));
    }
}
