package com.selnotro.atwork.modules.voip.ringing;

import android.content.Context;
import android.media.AudioManager;

import com.selnotro.atwork.AtworkApplication;

/**
 * VoIP state as the chat screens ask for it.
 */
public class DurationFormatter {

    /**
     * Whether a VoIP meeting holds the audio now: the device is in communication (VoIP) mode.
     */
    public static boolean isVoipMeetingHandling() {
        AudioManager audioManager = (AudioManager) AtworkApplication.baseContext.getSystemService(Context.AUDIO_SERVICE);
        return null != audioManager && AudioManager.MODE_IN_COMMUNICATION == audioManager.getMode();
    }
}
