package com.selnotro.atwork.infrastructure.model.advertisement.adEnum;

/**
 * 点击广告后的操作
 */
public enum AdvertisementOpsType {

    NONE,

    URL,

    APP;

    /**
     * Maps a constant name (any case) or the ordinal digits AdvertisementOpsTypeAdapter writes;
     * null otherwise.
     */
    public static AdvertisementOpsType fromString(String value) {
        for (AdvertisementOpsType type : values()) {
            if (type.name().equalsIgnoreCase(value) || String.valueOf(type.ordinal()).equals(value)) {
                return type;
            }
        }
        return null;
    }
}
