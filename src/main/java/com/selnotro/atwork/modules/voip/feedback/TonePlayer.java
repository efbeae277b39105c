/*
 * Plays short call tones from one shared SoundPool. init loads three raw sounds under keys 1, 2
 * and 3, playTone plays one of them at the current music-stream volume, stopTone cancels or stops
 * the ring, and release tears everything down. Tone 1 starts after a 500 ms Handler delay, and
 * only its stream id is kept, so stopTone can stop only that tone. Tones 2 and 3 play at once and
 * are not tracked. init must run before playTone, which returns early while the pool is null and
 * reads the context saved by init.
 */
package com.selnotro.atwork.modules.voip.feedback;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.selnotro.atwork.R;

/**
 * 提示音播放工具类
 */
public class TonePlayer {

    /**
     * Lazily created instance shared by every caller of getInstance.
     */
    private static TonePlayer instance;
    private SoundPool soundPool;
    /**
     * Maps tone keys 1, 2 and 3 to the sample ids returned by SoundPool.load, in the order
     * tangsdkui_ring, tangsdkui_busytone, tangsdkui_ringin.
     */
    private SparseArray<Integer> soundIds;
    private Context mContext;
    /**
     * Set only when tone 1 actually starts; 0 means no ring stream is held.
     */
    private int streamId;                                        // soundPool只stop指定streamId的声音
    private boolean loaded;                                        // 只需初始化一次
    /**
     * The handler and runnable for the delayed tone 1; pendingRing is non-null only between
     * playTone posting it and stopTone removing it.
     */
    private Handler pendingHandler;
    private Runnable pendingRing;

    public static TonePlayer getInstance() {
        if (instance == null) {
            instance = new TonePlayer();
        }
        return instance;
    }

    private TonePlayer() {
    }

    //声音加载
    public void init(Context pContext) {
        // loaded turns true only in the load-complete callback, so an existing pool also means
        // init has already run.
        if (loaded || soundPool != null) {
            return;
        }
        mContext = pContext;
        Log.e("init", "LOAD START-> " + System.currentTimeMillis());
        // At most 3 streams play at once, on the music stream, so the tones follow the media
        // volume.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);    //要播放铃音tangsdkui_ring，采用音量STREAM_MUSIC
        soundIds = new SparseArray<Integer>();
        // Loading finishes asynchronously; these ids are usable as keys at once, but the sound
        // plays only after its load completes.
        soundIds.put(1, soundPool.load(mContext, R.raw.tangsdkui_ring, 1));
        soundIds.put(2, soundPool.load(mContext, R.raw.tangsdkui_busytone, 1));
        soundIds.put(3, soundPool.load(mContext, R.raw.tangsdkui_ringin, 1));
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                Log.e("onLoadComplete", "LOAD COMPLETE-> " + System.currentTimeMillis());
                loaded = true;
            }
        });
    }


    /**
     * toneId must be one of the keys 1 to 3; loop goes straight to SoundPool, where 0 plays once
     * and -1 repeats until stopped.
     */
    public void playTone(final int toneId, final int loop) {
        if (soundPool == null || soundIds == null) {
            return;
        }
        // Cancels a ring still waiting on its delay and stops a looping ring, so at most one
        // tone-1 stream is held.
        stopTone();
        AudioManager mgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // The cast makes this a fractional division; for example, stream volume 6 of max 15 gives
        // 0.4 rather than 0.
        final float volume = (float) mgr.getStreamVolume(AudioManager.STREAM_MUSIC) / mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (toneId == 1) {
            // The Handler binds to the calling thread's Looper, so tone 1 must be requested from a
            // thread that has one.
            pendingHandler = new Handler();
            pendingRing = new Runnable() {
                @Override
                public void run() {
                    // release may have run during the 500 ms delay, so the pool is checked again
                    // here.
                    if (soundPool == null || soundIds == null) {
                        return;
                    }
                    int id = soundPool.play(soundIds.get(toneId), volume, volume, 1, loop, 1.0f);
                    if (toneId == 1) {
                        streamId = id;
                    }
                }
            };
            pendingHandler.postDelayed(pendingRing, 500);

        } else {
            // The returned stream id is dropped, so stopTone cannot stop these tones.
            soundPool.play(soundIds.get(toneId), volume, volume, 1, loop, 1.0f);
        }
    }

    public void stopTone() {
        if (pendingRing != null) {
            pendingHandler.removeCallbacks(pendingRing);
            pendingRing = null;
        }
        // SoundPool.play returns 0 when it fails, so only a positive id is a real stream.
        if (streamId > 0) {
            soundPool.stop(streamId);
            streamId = 0;
        }
    }

    /**
     * Resets soundPool and loaded together, so a later init runs in full again.
     */
    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        if (soundIds != null) {
            soundIds.clear();
            soundIds = null;
        }
        streamId = 0;
        loaded = false;
    }
}
