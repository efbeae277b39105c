/*
 * Names the business case that a ConfigSetting switch applies to.
 */
package com.selnotro.atwork.infrastructure.model.setting;

/**
 * 配置项对应的业务场景
 */
public enum BusinessCase {

    ONLY_OWNER_ADD
}
