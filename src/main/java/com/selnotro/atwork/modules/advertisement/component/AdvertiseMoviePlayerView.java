/*
 * Hosts advertisement video on a surface view and follows the drawing surface's lifecycle through
 * a holder callback registered at construction. The callback keeps the holder reference and a
 * ready flag in step with the surface. It tells an optional listener when the surface is first
 * created. When the surface goes away while a player is running, it records the playback position
 * before stopping the player.
 */
package com.selnotro.atwork.modules.advertisement.component;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.selnotro.atwork.component.WorkplusSurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdvertiseMoviePlayerView extends WorkplusSurfaceView {

    private MediaPlayer mediaPlayer;

    private OnSurfaceReadyListener surfaceReadyListener;

    private boolean surfaceReady = false;

    /**
     * Playback position in milliseconds, captured when the surface is destroyed during playback;
     * -1 means no position has been saved.
     */
    private int savedPosition = -1;

    private Context mContext;

    /**
     * SurfaceView持有者
     */
    private SurfaceHolder surfaceHolder;

    /**
     * 线程池ExecutorService，只含1个可复用线程
     */
    private ExecutorService executor;

    public AdvertiseMoviePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;

        initSurfaceHolder();

        executor = Executors.newSingleThreadExecutor();

    }

    private void initSurfaceHolder() {
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        // Older platforms need the push-buffer type for video output; later platform versions set
        // it automatically and ignore this call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceHolder = null;
            surfaceReady = false;
            // Only a player that is currently playing is stopped and has its position kept; a
            // paused or absent player is left untouched.
            if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                savedPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceHolder = holder;
            surfaceReady = true;
            // Fires only on creation, not on later size or format changes, so the listener must be
            // set before the surface appears or the first notice is missed.
            if(surfaceReadyListener != null) {
                surfaceReadyListener.onSurfaceReady();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            surfaceHolder = holder;
            surfaceReady = true;
        }
    };

    public void setOnSurfaceReadyListener(OnSurfaceReadyListener surfaceReadyListener) {
        this.surfaceReadyListener = surfaceReadyListener;
    }

    public interface OnSurfaceReadyListener {
        void onSurfaceReady();
    }

}
