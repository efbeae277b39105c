/*
 * Three progress bar kinds: none, a line, or a circle.
 */
package com.selnotro.atwork.infrastructure.model.app.appEnum;

/**
 * 进度条类型
 */
public enum ProgressBarType {

    NONE,

    LINE,

    CIRCLE
}
