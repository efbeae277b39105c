/*
 * Names the kind of owner, a user or a discussion, that a ConfigSetting belongs to.
 */
package com.selnotro.atwork.infrastructure.model.setting;

/**
 * 配置项所属的来源
 */
public enum SourceType {

    USER,

    DISCUSSION
}
