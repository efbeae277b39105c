// Stand-in for the Tang (QSY) conference SDK's join results.
package com.tang.gnettangsdk;

public enum TANG_JOINCONF_STATUS {
    JOINCONFSTATUS_SUCCEEDED, JOINCONFSTATUS_RECONNECTSUCCEEDED, JOINCONFSTATUS_NETWORKCONNECTFAILED,
    JOINCONFSTATUS_NETWORKAUTHFAILED, JOINCONFSTATUS_GETCONFINFOFAILED, JOINCONFSTATUS_GETUSERINFOFAILED;

    public int swigValue() {
        return ordinal();
    }

    public static TANG_JOINCONF_STATUS swigToEnum(int value) {
        // Out-of-range values throw ArrayIndexOutOfBoundsException here, not SWIG's
        // IllegalArgumentException.
        return values()[value];
    }
}
