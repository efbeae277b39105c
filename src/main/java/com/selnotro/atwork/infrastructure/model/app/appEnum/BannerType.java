/*
 * Three banner kinds: none, a title, or a custom one.
 */
package com.selnotro.atwork.infrastructure.model.app.appEnum;

/**
 * 横幅类型
 */
public enum BannerType {

    NONE,

    TITLE,

    CUSTOM
}
