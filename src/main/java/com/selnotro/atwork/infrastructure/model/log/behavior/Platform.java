/*
 * Names the client platform recorded in a behaviour log; there is only Android.
 */
package com.selnotro.atwork.infrastructure.model.log.behavior;

/**
 * 上报日志的客户端平台
 */
public enum Platform {

    ANDROID
}
