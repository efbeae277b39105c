/*
 * Which channel carries a call's voice; NONE means neither channel.
 */
package com.selnotro.atwork.infrastructure.model.voip;

/**
 * 语音走的通道: 网络(VOIP)或电话(TEL)
 */
public enum VoiceType {
    NONE, VOIP, TEL
}
