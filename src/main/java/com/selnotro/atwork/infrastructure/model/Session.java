package com.selnotro.atwork.infrastructure.model;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 会话: a chat, a discussion, an app or a notice entry in the session list.
 */
public class Session {

    /**
     * The peer's id: a user, discussion or app id, or a notice's FROM.
     */
    public String identifier;

    public SessionType type;

    public String name;

    public String mDomainId;

    public String orgId;

    /**
     * 置顶: 1 is on top, 0 is not.
     */
    public int top;

    /**
     * 免打扰
     */
    public boolean muted;

    public String url;

    /**
     * The text of the newest message as notifications show it.
     */
    public String messageText;

    /**
     * The text of the newest message as the session list shows it.
     */
    public String lastMessageText;

    public long lastTimestamp;

    public EntryType entryType;

    /**
     * Where entryType leads, e.g. the URL for To_URL.
     */
    public String entryValue;

    private final Set<String> unreadMessageIds = new HashSet<>();

    /** How the session's row shows: plain, or marked for an emergency message not yet confirmed. */
    public enum ShowType {
        Text, Emergency
    }

    public ShowType showType = ShowType.Text;

    public Session() {
    }

    /**
     * Sessions that belong to an organisation.
     */
    /** Set for the session of a voice or video meeting. */
    public transient boolean meeting;

    public boolean isMeeting() {
        return meeting;
    }

    public boolean isOrgSession() {
        return null != orgId && 0 < orgId.length();
    }

    public int getUnreadCount() {
        return unreadMessageIds.size();
    }

    /**
     * Adds the unread message ids; with clear the set is first emptied, so it holds exactly them.
     */
    public void refreshUnreadMessages(List<String> messageIds, boolean clear) {
        if (clear) {
            unreadMessageIds.clear();
        }
        if (null != messageIds) {
            unreadMessageIds.addAll(messageIds);
        }
    }

    /**
     * 点击会话(通知)后进入的地方
     */
    public enum EntryType {
        To_URL,
        To_ORG_APPLYING,
        To_K9Email
    }
}
