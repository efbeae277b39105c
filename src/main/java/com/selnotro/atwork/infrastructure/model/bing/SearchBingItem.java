/*
 * Wraps a bing search hit so it can sit in a ShowListItem list, showing the sender's id, domain,
 * name and avatar taken from chatMessage. A bing hit comes in through setBingMessage, which fills
 * both fields. A reply hit comes in through setChatMessage, which does not set postMessage. Every
 * getter except getBingId and getDiscussionId reads chatMessage, so one of the two setters must
 * run first.
 */
package com.selnotro.atwork.infrastructure.model.bing;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;

/**
 * A search hit in bings: a bing itself (postMessage) or a reply to one (chatMessage); shown by its sender.
 */
public class SearchBingItem implements ShowListItem {

    public BingPostMessage postMessage;

    public ChatPostMessage chatMessage;

    public void setBingMessage(BingPostMessage message) {
        this.postMessage = message;
        this.chatMessage = message;
    }

    public void setChatMessage(ChatPostMessage message) {
        this.chatMessage = message;
    }

    /** The bing the hit belongs to. */
    public String getBingId() {
        // A bing hit prefers its own bing id and falls back to its delivery id; a reply hit takes
        // the id it was sent to.
        if (null != postMessage) {
            return null != postMessage.mBingId ? postMessage.mBingId : postMessage.deliveryId;
        }
        return chatMessage.to;
    }

    public String getDiscussionId() {
        return null == postMessage ? null : postMessage.getDiscussionId();
    }

    public long getTime() {
        return chatMessage.deliveryTime;
    }

    @Override
    public String getId() {
        return chatMessage.from;
    }

    @Override
    public String getDomainId() {
        return chatMessage.mFromDomain;
    }

    @Override
    public String getTitle() {
        return chatMessage.mMyName;
    }

    @Override
    public String getParticipantTitle() {
        return getTitle();
    }

    @Override
    public String getAvatar() {
        return chatMessage.mMyAvatar;
    }

    @Override
    public String getStatus() {
        return null;
    }

    @Override
    public void select(boolean selected) {
        chatMessage.select = selected;
    }
}
