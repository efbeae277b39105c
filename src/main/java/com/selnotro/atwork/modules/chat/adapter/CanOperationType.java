package com.selnotro.atwork.modules.chat.adapter;

/**
 * Which action cells lead the member grid: none, add only, or add and remove.
 */
public enum CanOperationType {
    Noting,
    OnlyCanAdd,
    CanAddAndRemove
}
