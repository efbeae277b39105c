/*
 * Holds one user's video: a SurfaceView at the bottom, a black cover above it and a centred
 * progress bar on top. Callers draw into the surface, hide the cover once a picture shows and can
 * swap in a new surface; the bound user id never changes and is what GroupVideoAdapter matches on.
 */
package com.selnotro.atwork.modules.voip.component.qsy;

import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One member's video in a conference call: the surface the engine draws in, under a cover shown
 * until the first picture comes.
 */
public class TangVideoView extends FrameLayout {

    private final String bindUserID;

    private SurfaceView surfaceView;

    private final boolean onTop;

    private final View cover;

    private final android.widget.ProgressBar progressBar;

    public TangVideoView(Context context, String userID, boolean onTop) {
        super(context);
        bindUserID = userID;
        this.onTop = onTop;
        // Made before the cover and progress bar, and added at index 0, so it stays below both.
        recreateSurfaceView();
        cover = new View(context);
        cover.setBackgroundColor(Color.BLACK);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new android.widget.ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
    }

    /**
     * A new surface in place of the old one, for a video that starts again.
     */
    public SurfaceView recreateSurfaceView() {
        // The old surface is removed first so only one surface is ever a child.
        if (null != surfaceView) {
            removeView(surfaceView);
        }
        surfaceView = new SurfaceView(getContext());
        // A view made with onTop gets a media overlay surface, which draws above another video
        // surface, e.g. a small view over a full-screen one.
        surfaceView.setZOrderMediaOverlay(onTop);
        addView(surfaceView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return surfaceView;
    }

    public View getCoverView() {
        return cover;
    }

    /**
     * Takes a View visibility constant: VISIBLE, INVISIBLE or GONE.
     */
    public void setProgressBarVisible(int visibility) {
        progressBar.setVisibility(visibility);
    }

    public String getBindUserID() {
        return bindUserID;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void showCover() {
        cover.setVisibility(VISIBLE);
    }

    public void hideCover() {
        cover.setVisibility(GONE);
    }
}
