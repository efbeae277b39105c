// Stand-in for the Tang (QSY) conference SDK's array of phone legs.
package com.tang.gnettangsdk;

public class phoneCallNumArray {

    private final PhoneCallNum[] items;

    public phoneCallNumArray(int count) {
        items = new PhoneCallNum[count];
    }

    public void setitem(int index, PhoneCallNum value) {
        items[index] = value;
    }

    public PhoneCallNum getitem(int index) {
        return items[index];
    }
}
