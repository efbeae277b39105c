// Stand-in for the Tang (QSY) conference SDK's reasons for leaving a conference.
package com.tang.gnettangsdk;

public enum TANG_LEFTCONF_REASON {
    LEFTCONFREASON_SELFLEFT, LEFTCONFREASON_NETWORKDISCONNECT, LEFTCONFREASON_CONFENDED;

    public int swigValue() {
        return ordinal();
    }

    public static TANG_LEFTCONF_REASON swigToEnum(int value) {
        return values()[value];
    }
}
