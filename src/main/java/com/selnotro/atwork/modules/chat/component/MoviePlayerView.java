/*
 * Plays a video from a URL onto this SurfaceView with a single MediaPlayer. The surface callbacks
 * track whether a drawing surface exists, and attach it to a player that already exists. play
 * either resumes an existing player or builds, prepares and wires a new one. Completion or release
 * drops the player, so the next play starts over with a fresh one.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class MoviePlayerView extends SurfaceView {

    /**
     * Replaced on each surface create or change and cleared on destroy, so it is null whenever no
     * surface exists.
     */
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    /**
     * Set while a surface exists, but nothing in this class reads it.
     */
    private boolean surfaceReady = false;

    private OnSurfaceReadyListener surfaceReadyListener;

    public MoviePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }


    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        public void surfaceCreated(SurfaceHolder holder) {
            surfaceHolder = holder;
            surfaceReady = true;

            if (surfaceReadyListener != null) {
                surfaceReadyListener.onSurfaceReady();
            }

            // A player created before the surface existed gets its display here.
            if (hasMediaPlayer()) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            surfaceHolder = holder;
            surfaceReady = true;
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceHolder = null;
            surfaceReady = false;
        }
    };

    public void setOnSurfaceReadyListener(OnSurfaceReadyListener surfaceReadyListener) {
        this.surfaceReadyListener = surfaceReadyListener;
    }


    /**
     * When a player already exists, this only resumes it; the url and listener passed in are
     * ignored.
     */
    public void play(String url, final OnPlaybackCompleteListener onPlaybackCompleteListener) {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            return;
        }

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // On completion the player is released and nulled, so the next play builds a new one from
        // its url.
        mediaPlayer.setOnCompletionListener(mp -> {
            stop();
            if (onPlaybackCompleteListener != null) {
                onPlaybackCompleteListener.onPlaybackComplete();
            }
        });

        try {
            mediaPlayer.setDataSource(url);
            // prepare() is synchronous and blocks until the source is ready or throws.
            mediaPlayer.prepare();
        } catch (IOException | IllegalStateException e) {
            // A bad source or state is logged, and the player is released so play() starts fresh.
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }

        // When invoked, it attaches the current surface holder and starts playback; failures are
        // only printed.
        mediaPlayer.setOnPreparedListener(mp -> {
            try {
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.start();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        });


    }

    private void stop() {
        release();
    }

    public boolean hasMediaPlayer() {
        return mediaPlayer != null;
    }

    public boolean isPlaying() {
        if (null != mediaPlayer) {
            return mediaPlayer.isPlaying();
        }

        return false;
    }

    public void pause() {
        if (null != mediaPlayer) {
            mediaPlayer.pause();
        }
    }

    /**
     * Stops and releases the player, then nulls it; it does nothing when there is no player, so
     * repeated calls are harmless.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    public interface OnPlaybackCompleteListener {
        public void onPlaybackComplete();
    }

    public interface OnSurfaceReadyListener {
        public void onSurfaceReady();
    }
}
