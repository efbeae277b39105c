package com.selnotro.atwork.listener;

/**
 * 监听屏幕状态
 */
public interface ScreenStateListener {

    /**
     * One callback for each screen state: on, off and user present.
     */
    void onScreenOn();

    void onScreenOff();

    void onScreenUserPresent();
}
