package com.selnotro.atwork.modules.voip.model;

/**
 * The layouts of a call screen: the incoming call, and audio or video for two or for a group.
 */
public enum ViewMode {
    RECEIVE_CALL, AUDIO_P2P, AUDIO_GROUP, VIDEO_P2P, VIDEO_GROUP
}
