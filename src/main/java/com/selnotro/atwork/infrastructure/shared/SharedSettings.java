package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;

import com.selnotro.atwork.infrastructure.utils.PreferenceUtil;

/**
 * Settings of the device shared by every user: voice messages play through the speaker or the
 * earpiece.
 */
public class SharedSettings {

    private static final String SP_NAME = "SP_SHARED_SETTINGS";

    private static final String KEY_SPEAKER_MODE = "SPEAKER_MODE";

    private static final SharedSettings sInstance = new SharedSettings();

    public static SharedSettings getInstance() {
        return sInstance;
    }

    public boolean isSpeakerMode(Context context) {
        return PreferenceUtil.getBoolean(context, SP_NAME, KEY_SPEAKER_MODE, true);
    }
}
