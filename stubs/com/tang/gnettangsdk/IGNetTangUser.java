// Stand-in for the Tang (QSY) conference SDK's conference user: name (the app's user id or a phone
// number), conference id, type (0 app, 1 phone), audio status (1-3 VoIP, 4-6 phone; 2, 3, 5, 6 muted)
// and named properties.
package com.tang.gnettangsdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IGNetTangUser {

    private final String userName;
    private final long userId;
    private final long userType;
    volatile long audioStatus;
    final Map<String, CGNetTangVariant> properties = new ConcurrentHashMap<>();

    public IGNetTangUser(String userName, long userId, long userType) {
        this.userName = userName;
        this.userId = userId;
        this.userType = userType;
    }

    public String getUserName() {
        return userName;
    }

    public long getUserID() {
        return userId;
    }

    public long getUserType() {
        return userType;
    }

    public long getAudioStatus() {
        return audioStatus;
    }

    public CGNetTangVariant getProperty(String name) {
        return properties.get(name);
    }
}
