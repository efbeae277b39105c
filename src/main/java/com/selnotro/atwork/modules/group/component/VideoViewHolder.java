package com.selnotro.atwork.modules.group.component;

import android.widget.ImageView;

import com.selnotro.atwork.modules.chat.component.MoviePlayerView;

/**
 * The views of a video page: its thumbnail, shown until the player plays the video.
 */
public class VideoViewHolder {

    public MoviePlayerView moviePlayerView;

    public ImageView thumbnailView;
}
