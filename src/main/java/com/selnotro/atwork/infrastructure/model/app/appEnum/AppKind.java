package com.selnotro.atwork.infrastructure.model.app.appEnum;

/**
 * 应用的种类
 */
public enum AppKind {

    NativeApp("NATIVE_APP"),

    LightApp("LIGHT_APP"),

    ServeNo("SERVE_NO"),

    SystemApp("SYSTEM_APP");

    private final String value;

    AppKind(String value) {
        this.value = value;
    }

    public String stringValue() {
        return value;
    }

    /**
     * Maps the JSON text: a constant's value ("LIGHT_APP"), or the ordinal digits that
     * AppKindAdapter writes. Anything else gives null.
     */
    public static AppKind fromStringValue(String value) {
        for (AppKind kind : values()) {
            if (kind.value.equalsIgnoreCase(value) || String.valueOf(kind.ordinal()).equals(value)) {
                return kind;
            }
        }
        return null;
    }
}
