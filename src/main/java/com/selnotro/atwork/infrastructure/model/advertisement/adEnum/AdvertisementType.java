package com.selnotro.atwork.infrastructure.model.advertisement.adEnum;

/**
 * 广告的媒体类型
 */
public enum AdvertisementType {

    IMAGE,

    VIDEO;

    /**
     * Maps a constant name (any case) or the ordinal digits AdvertisementTypeAdapter writes;
     * null otherwise.
     */
    public static AdvertisementType fromString(String value) {
        for (AdvertisementType type : values()) {
            if (type.name().equalsIgnoreCase(value) || String.valueOf(type.ordinal()).equals(value)) {
                return type;
            }
        }
        return null;
    }
}
