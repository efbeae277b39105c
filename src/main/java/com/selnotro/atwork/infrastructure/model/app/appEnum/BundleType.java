package com.selnotro.atwork.infrastructure.model.app.appEnum;

/**
 * 应用包的类型
 */
public enum BundleType {

    Native,

    Light,

    Service,

    System;

    /**
     * Maps a constant name (any case) or the ordinal digits BundleTypeAdapter writes; null otherwise.
     */
    public static BundleType toBundleType(String value) {
        for (BundleType type : values()) {
            if (type.name().equalsIgnoreCase(value) || String.valueOf(type.ordinal()).equals(value)) {
                return type;
            }
        }
        return null;
    }
}
