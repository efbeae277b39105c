package com.selnotro.atwork.listener;

/**
 * Callback that gets the new int value on each change.
 */
public interface ValueListener {
    /**
     * 值改变事件
     */
    void onValueChanged(int value);
}
