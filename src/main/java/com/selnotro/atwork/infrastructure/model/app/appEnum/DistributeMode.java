package com.selnotro.atwork.infrastructure.model.app.appEnum;

/**
 * 应用分发方式: Enforce 的应用用户不能移除
 */
public enum DistributeMode {

    Enforce,

    Optional;

    /**
     * Maps the ordinal that DistributeModeAdapter writes; an unknown number gives null.
     */
    public static DistributeMode toDistributeMode(int value) {
        for (DistributeMode mode : values()) {
            if (mode.ordinal() == value) {
                return mode;
            }
        }
        return null;
    }
}
