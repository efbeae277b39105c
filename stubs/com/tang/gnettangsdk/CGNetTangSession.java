// Stand-in for the Tang (QSY) conference SDK's session: no media. Sessions of one process that join
// the same conference key share its user list and learn of each other's joining, leaving and
// property changes and desktop shares through their sinks, as the SDK reports them. A member's join
// key names the conference before an optional ':' and the member's own part.
package com.tang.gnettangsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class CGNetTangSession {

    public interface Sink {
        void onJoinConf(int status);

        void onLeftConf(int reason);

        void onUserAdded(IGNetTangUser user);

        void onUserRemoved(IGNetTangUser user);

        void onUserPropertyChanged(IGNetTangUser user);

        default void onDesktopShareStarted() {
        }

        default void onDesktopShareStopped() {
        }
    }

    private static final Map<String, List<CGNetTangSession>> conferences = new ConcurrentHashMap<>();
    private static final Map<String, List<IGNetTangUser>> phoneUsers = new ConcurrentHashMap<>();
    private static final Map<String, Long> desktopSharers = new ConcurrentHashMap<>();
    private static final AtomicLong ids = new AtomicLong(1);

    private final String userName;
    private final Sink sink;
    private String key;
    private IGNetTangUser self;

    public CGNetTangSession(String userName, Sink sink) {
        this.userName = userName;
        this.sink = sink;
    }

    public IGNetTangUser getSelf() {
        return self;
    }

    public boolean isJoined() {
        return null != key;
    }

    public synchronized int joinConf(String conferenceKey) {
        if (null != key) {
            return -1;
        }
        key = conferenceKey.split(":")[0];
        self = new IGNetTangUser(userName, ids.getAndIncrement(), 0);
        List<CGNetTangSession> sessions = conferences.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
        sessions.add(this);
        sink.onJoinConf(TANG_JOINCONF_STATUS.JOINCONFSTATUS_SUCCEEDED.swigValue());
        for (IGNetTangUser user : getUsers()) {
            if (user != self) {
                sink.onUserAdded(user);
            }
        }
        for (CGNetTangSession other : sessions) {
            if (other != this) {
                other.sink.onUserAdded(self);
            }
        }
        return 0;
    }

    public int reconnectConf() {
        if (null == key) {
            return -1;
        }
        sink.onJoinConf(TANG_JOINCONF_STATUS.JOINCONFSTATUS_RECONNECTSUCCEEDED.swigValue());
        return 0;
    }

    public synchronized int leaveConf() {
        if (null == key) {
            return -1;
        }
        List<CGNetTangSession> sessions = conferences.get(key);
        sessions.remove(this);
        for (CGNetTangSession other : sessions) {
            other.sink.onUserRemoved(self);
        }
        key = null;
        sink.onLeftConf(TANG_LEFTCONF_REASON.LEFTCONFREASON_SELFLEFT.swigValue());
        return 0;
    }

    public int endConf() {
        if (null == key) {
            return -1;
        }
        String ended = key;
        for (CGNetTangSession other : conferences.getOrDefault(ended, new ArrayList<>())) {
            if (other != this) {
                other.key = null;
                other.sink.onLeftConf(TANG_LEFTCONF_REASON.LEFTCONFREASON_CONFENDED.swigValue());
            }
        }
        conferences.remove(ended);
        phoneUsers.remove(ended);
        desktopSharers.remove(ended);
        key = null;
        sink.onLeftConf(TANG_LEFTCONF_REASON.LEFTCONFREASON_SELFLEFT.swigValue());
        return 0;
    }

    /**
     * The conference's users: each session's own, then the phone legs.
     */
    public List<IGNetTangUser> getUsers() {
        List<IGNetTangUser> users = new ArrayList<>();
        if (null != key) {
            for (CGNetTangSession session : conferences.getOrDefault(key, new ArrayList<>())) {
                users.add(session.self);
            }
            users.addAll(phoneUsers.getOrDefault(key, new ArrayList<>()));
        }
        return users;
    }

    public void setAudioStatus(long userId, long status) {
        for (IGNetTangUser user : getUsers()) {
            if (user.getUserID() == userId) {
                user.audioStatus = status;
                changed(user);
            }
        }
    }

    public void setProperty(IGNetTangUser user, String name, long value) {
        user.properties.put(name, new CGNetTangVariant(value));
        changed(user);
    }

    /**
     * A phone leg dialled out of the conference; it answers at once.
     */
    public void dialPhone(String phoneNumber) {
        IGNetTangUser phone = new IGNetTangUser(phoneNumber, ids.getAndIncrement(), 1);
        phone.audioStatus = 4;
        phoneUsers.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(phone);
        for (CGNetTangSession session : conferences.getOrDefault(key, new ArrayList<>())) {
            session.sink.onUserAdded(phone);
        }
    }

    public void hangUpPhone(long userId) {
        List<IGNetTangUser> phones = phoneUsers.getOrDefault(key, new ArrayList<>());
        for (IGNetTangUser phone : phones) {
            if (phone.getUserID() == userId) {
                phones.remove(phone);
                for (CGNetTangSession session : conferences.getOrDefault(key, new ArrayList<>())) {
                    session.sink.onUserRemoved(phone);
                }
            }
        }
    }

    /**
     * This user starts or stops sharing the desktop; the others are told.
     */
    public void shareDesktop(boolean share) {
        if (share) {
            desktopSharers.put(key, self.getUserID());
        } else {
            desktopSharers.remove(key);
        }
        for (CGNetTangSession other : conferences.getOrDefault(key, new ArrayList<>())) {
            if (other != this) {
                if (share) {
                    other.sink.onDesktopShareStarted();
                } else {
                    other.sink.onDesktopShareStopped();
                }
            }
        }
    }

    /**
     * The conference user id of the one sharing the desktop, 0 for none.
     */
    public long getDesktopSharer() {
        return null == key ? 0 : desktopSharers.getOrDefault(key, 0L);
    }

    private void changed(IGNetTangUser user) {
        for (CGNetTangSession session : conferences.getOrDefault(key, new ArrayList<>())) {
            session.sink.onUserPropertyChanged(user);
        }
    }
}
