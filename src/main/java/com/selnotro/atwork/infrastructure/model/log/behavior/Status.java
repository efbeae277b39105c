package com.selnotro.atwork.infrastructure.model.log.behavior;

/**
 * 行为日志的状态: LOCAL 的日志只留在本地, 不上传
 */
public enum Status {

    NORMAL,

    LOCAL
}
