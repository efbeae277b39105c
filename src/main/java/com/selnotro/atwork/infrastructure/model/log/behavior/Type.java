/*
 * Kinds of tracked action; a log's kind travels as the constant's name.
 */
package com.selnotro.atwork.infrastructure.model.log.behavior;

/**
 * 行为日志的类型
 */
public enum Type {

    CLIENT_VISIT,

    CLIENT_CLICK,

    VISIT,

    CLICK,

    TAB_VISIT,

    TAB_CLICK,

    APP_VISIT,

    SHAKE_URL_VISIT,

    LOCAL_EMAIL_LOGIN_CLICK,

    LOCAL_EMAIL_WRITE
}
