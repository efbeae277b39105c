// Stand-in for the Tang (QSY) conference SDK's phone leg: the conference user it belongs to and the number.
package com.tang.gnettangsdk;

public class PhoneCallNum {

    private long userId;
    private String phoneNum;

    public void setNUserID(long userId) {
        this.userId = userId;
    }

    public long getNUserID() {
        return userId;
    }

    public void setSPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getSPhoneNum() {
        return phoneNum;
    }
}
