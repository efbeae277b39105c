package com.selnotro.atwork.infrastructure.model.app.appEnum;

/**
 * App 屏幕模式
 */
public enum DisplayMode {

    Normal("NORMAL"),

    FullScreen("FULL_SCREEN");

    private final String value;

    DisplayMode(String value) {
        this.value = value;
    }

    public String stringValue() {
        return value;
    }

    /**
     * Maps the JSON text ("FULL_SCREEN") or the ordinal digits DisplayModeAdapter writes; null otherwise.
     */
    public static DisplayMode fromStringValue(String value) {
        for (DisplayMode mode : values()) {
            if (mode.value.equalsIgnoreCase(value) || String.valueOf(mode.ordinal()).equals(value)) {
                return mode;
            }
        }
        return null;
    }
}
