/*
 * Plays a looping ring sound after a 500 ms delay, from a SoundPool built by SoundPoolUtils. init
 * creates the pool and loads the sound. startRing posts a delayed runnable through a Handler and
 * keeps only a weak reference to it, so a later startRing or cancelPending can remove it. stop
 * cancels the pending ring and stops the playing stream, and release frees the pool. If the pool
 * was released before the runnable fires, the runnable rebuilds the pool and plays once loading
 * completes.
 */
package com.selnotro.atwork.modules.voip.ringing;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.utils.SoundPoolUtils;

import java.lang.ref.WeakReference;

public class RingPlayer {

    private static RingPlayer instance;

    private SoundPool soundPool;
    private int ringId;
    private int streamId;
    /**
     * The handler's queue holds the runnable strongly while it is posted, so this reference stays
     * valid until it runs or is removed.
     */
    private WeakReference<Runnable> runnableRef;
    private Handler handler;

    private RingPlayer() {
    }

    public static RingPlayer getInstance() {
        if (instance == null) {
            instance = new RingPlayer();
        }
        return instance;
    }

    public void init(Context mContext) {
        soundPool = SoundPoolUtils.createSoundPool();
        ringId = soundPool.load(mContext, R.raw.ring, 1);
    }

    public void startRing(final Context mContext) {
        AudioManager mgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // For example, a music volume of 3 out of 15 plays the ring at 0.2.
        final float volume = (float) mgr.getStreamVolume(AudioManager.STREAM_MUSIC) / mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // cancelPending drops the handler, so the next call makes a new one on the calling
        // thread's Looper.
        if (handler == null) {
            handler = new Handler();
        }
        Runnable runnable = () -> {
            if (soundPool == null) {
                soundPool = SoundPoolUtils.createSoundPool();
                soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
                    // Plays from the listener because the freshly loaded sample cannot play before
                    // its load completes; -1 loops until stop.
                    streamId = soundPool.play(ringId, volume, volume, 1, -1, 1.0f);
                });
                // The listener is set before load so that it is in place when this load finishes.
                ringId = soundPool.load(mContext, R.raw.ring, 1);
            } else {
                streamId = soundPool.play(ringId, volume, volume, 1, -1, 1.0f);
            }
        };
        Runnable pending = runnableRef != null ? runnableRef.get() : null;
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
        runnableRef = new WeakReference<>(runnable);
        // A second call before this fires removes the earlier runnable, so only the latest one
        // stays queued.
        handler.postDelayed(runnable, 500);
    }

    /**
     * Also drops the handler and the reference through cancelPending; the next startRing creates
     * new ones.
     */
    public void stop() {
        cancelPending();
        if (streamId > 0) {
            soundPool.stop(streamId);
            streamId = 0;
        }
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        cancelPending();
        // With streamId at 0, a later stop skips calling stop on the now-null pool.
        ringId = 0;
        streamId = 0;
    }

    public void cancelPending() {
        if (handler != null && runnableRef != null) {
            Runnable runnable = runnableRef.get();
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
            // Clears the weak reference as well, so a stale runnable cannot be removed twice.
            runnableRef.clear();
        }

        handler = null;
        runnableRef = null;
    }
}
