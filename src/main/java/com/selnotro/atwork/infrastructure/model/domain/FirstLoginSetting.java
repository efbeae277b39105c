package com.selnotro.atwork.infrastructure.model.domain;

/**
 * 首次登录时的设置要求: 不要求, 可选, 强制
 */
public enum FirstLoginSetting {

    DISABLED,

    ENABLED,

    FORCE
}
