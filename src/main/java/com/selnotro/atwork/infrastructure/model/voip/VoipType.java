/*
 * Names the two kinds of call: voice or video.
 */
package com.selnotro.atwork.infrastructure.model.voip;

/**
 * 通话类型: 语音或视频
 */
public enum VoipType {

    VOICE,

    VIDEO
}
