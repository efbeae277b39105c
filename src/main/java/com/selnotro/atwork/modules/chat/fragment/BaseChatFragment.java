package com.selnotro.atwork.modules.chat.fragment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.support.BaseFragment;

/**
 * Base of the chat screens. The voice player reports through it that the playing voice message
 * changed or that playback was cut off, so the open chat redraws its voice items.
 */
public abstract class BaseChatFragment extends BaseFragment {

    public static final String ACTION_VOICE_PLAYING_CHANGED = "ACTION_VOICE_PLAYING_CHANGED";
    public static final String ACTION_VOICE_PLAY_INTERRUPTED = "ACTION_VOICE_PLAY_INTERRUPTED";

    public static void refreshVoicePlayingView() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(new Intent(ACTION_VOICE_PLAYING_CHANGED));
    }

    /** Redraws the page's messages. */
    protected void refreshView() {
    }

    public void showMask() {
    }

    public void hideMask() {
    }

    public static void onVoicePlayInterrupted() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(new Intent(ACTION_VOICE_PLAY_INTERRUPTED));
    }
}
