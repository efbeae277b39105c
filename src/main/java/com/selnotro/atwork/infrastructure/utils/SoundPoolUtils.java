package com.selnotro.atwork.infrastructure.utils;

import android.media.AudioAttributes;
import android.media.SoundPool;

public class SoundPoolUtils {

    /**
     * A pool of one stream for call tones.
     */
    public static SoundPool createSoundPool() {
        return new SoundPool.Builder().setMaxStreams(1)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                .build();
    }
}
