package com.selnotro.atwork.infrastructure.model.organizationSetting;

public enum VpnType {

    OPENVPN, SANGFOR, IPSEC;

    /**
     * null for a name that is no type.
     */
    public static VpnType lookUp(String name) {
        for (VpnType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
