package com.selnotro.atwork.infrastructure.support;

/**
 * Features of the app as built: the cloud disk, translation, and how chat files download.
 */
public class AtworkConfig {

    /** Whether the app has the cloud disk (dropbox): "save to dropbox" is offered. */
    public static boolean DROPBOX_ENABLED = true;

    /** Whether a chat file download resumes where a broken one stopped. */
    public static final boolean DOWNLOAD_OPTION = true;

    /** Voice to text: the app has no speech service. */
    public static boolean isVoiceTranslateEnabled() {
        return false;
    }

    /** Text translation: the app has no translation service. */
    public static boolean isTextTranslateEnabled() {
        return false;
    }
}
