package com.selnotro.atwork.infrastructure.model.app.appEnum;

/**
 * 应用推荐方式
 */
public enum RecommendMode {

    None,

    Recommend;

    /**
     * Maps the ordinal that RecommendModeAdapter writes; an unknown number gives null.
     */
    public static RecommendMode toRecommendMode(int value) {
        for (RecommendMode mode : values()) {
            if (mode.ordinal() == value) {
                return mode;
            }
        }
        return null;
    }
}
