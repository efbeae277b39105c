package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * The audio routing of voice playback: loudspeaker or earpiece, and the audio mode.
 */
public class AudioUtils {

    private static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static int getAudioMode(Context context) {
        return getAudioManager(context).getMode();
    }

    public static void setAudioMode(Context context, int mode) {
        getAudioManager(context).setMode(mode);
    }

    public static boolean isSpeakerphoneOn(Context context) {
        return getAudioManager(context).isSpeakerphoneOn();
    }

    public static void setSpeakerphoneOn(Context context, boolean on) {
        getAudioManager(context).setSpeakerphoneOn(on);
    }

    /**
     * Plays through the loudspeaker.
     */
    public static void switchToSpeaker(Context context) {
        getAudioManager(context).setSpeakerphoneOn(true);
    }

    /**
     * Plays through the earpiece (the voice-call stream leaves by it while the loudspeaker is off).
     */
    public static void switchToEarpiece(Context context) {
        getAudioManager(context).setSpeakerphoneOn(false);
    }
}
