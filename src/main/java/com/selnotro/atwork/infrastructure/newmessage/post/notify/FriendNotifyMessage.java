package com.selnotro.atwork.infrastructure.newmessage.post.notify;

import com.selnotro.atwork.infrastructure.newmessage.post.NotifyPostMessage;

/**
 * 好友通知; all of them share one notice session, identified by FROM.
 */
public class FriendNotifyMessage extends NotifyPostMessage {

    public static final String FROM = "friend_notice";
}
