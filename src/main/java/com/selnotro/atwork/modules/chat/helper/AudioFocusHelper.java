/*
 * Keeps process-wide audio routing state for voice playback. applyAudioState picks the speaker or
 * the earpiece from the app setting and records the current mode. restoreAudio later reapplies the
 * recorded values and clears them. setAudioFocus, which is static, requests or abandons transient
 * music focus.
 */
package com.selnotro.atwork.modules.chat.helper;

import android.content.Context;
import android.media.AudioManager;

import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.utils.AudioUtils;
import com.selnotro.atwork.infrastructure.utils.LogUtil;

public class AudioFocusHelper {

    private static volatile AudioFocusHelper sInstance;


    private static final Object sLock = new Object();

    /**
     * -1 means no mode has been recorded. restoreAudio acts only when this field and savedMuted
     * are both set.
     */
    private int savedMode = -1;

    private Boolean savedMuted = null;

    public static AudioFocusHelper getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new AudioFocusHelper();
                }
            }
        }
        return sInstance;
    }

    public void resumeAudio(Context context) {
        savedMuted = false;
        savedMode = AudioUtils.getAudioMode(context);
        AudioUtils.switchToSpeaker(context);
    }

    public void pauseAudio(Context context) {
        savedMuted = true;
        savedMode = AudioUtils.getAudioMode(context);
        AudioUtils.switchToEarpiece(context);
    }

    /**
     * Passes the recorded flag to setSpeakerphoneOn and reapplies the recorded mode. The first
     * call resets both fields, so a second call, or one made before applyAudioState, only clears.
     */
    public void restoreAudio(Context context){
        if (-1 != savedMode && null != savedMuted) {
            AudioUtils.setSpeakerphoneOn(context, savedMuted);
            AudioUtils.setAudioMode(context, savedMode);
        }

        clear();
    }

    /**
     * Reads the speaker setting on every call, so the route follows the current preference. Both
     * branches overwrite any earlier saved state.
     */
    public void applyAudioState(Context context) {
        if (AppSettings.getInstance().isSpeakerMode(context)) {
            resumeAudio(context);

        } else {
            pauseAudio(context);
        }
    }




    /**
     * With true, asks for transient focus on the music stream with no change listener; with false,
     * abandons focus. Returns true only when the AudioManager answers AUDIOFOCUS_REQUEST_GRANTED.
     */
    public static boolean setAudioFocus(Context context,boolean isMusicplaying){
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean b;
        if (isMusicplaying) {
            int result = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            b = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;
        } else {
            int result = audioManager.abandonAudioFocus(null);
            b = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;
        }
        LogUtil.e("audio", "pauseMusic mute=" + isMusicplaying + " result=" + b);
        return b;
    }

    public void clear() {
        savedMode = -1;
        savedMuted = null;
    }
}
