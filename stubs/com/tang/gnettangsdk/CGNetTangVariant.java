// Stand-in for the Tang (QSY) conference SDK's property value.
package com.tang.gnettangsdk;

public class CGNetTangVariant {

    private long value;

    public CGNetTangVariant() {
    }

    public CGNetTangVariant(long value) {
        this.value = value;
    }

    public void setVal(long value) {
        this.value = value;
    }

    public boolean getBoolVal() {
        return 0 != value;
    }

    public long getUintVal() {
        return value;
    }

    public int getIntVal() {
        return (int) value;
    }
}
