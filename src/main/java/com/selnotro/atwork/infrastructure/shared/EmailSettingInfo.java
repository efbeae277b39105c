package com.selnotro.atwork.infrastructure.shared;

/**
 * How the login user is told of new mail; everything is on until the user turns it off.
 */
public class EmailSettingInfo extends NotificationSettingInfo {

    private static EmailSettingInfo instance = null;

    public static EmailSettingInfo getInstance() {
        synchronized (sLock) {
            if (instance == null) {
                instance = new EmailSettingInfo();
            }
            return instance;
        }
    }

    private EmailSettingInfo() {
        super("EMAIL_");
    }
}
