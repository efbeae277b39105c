package com.selnotro.atwork.modules.group.module;

/**
 * Picking the chats that messages are forwarded to.
 */
public class TransferMessageControlAction implements SelectToHandleAction {

    /**
     * Whether the messages may be forwarded straight away, without picking chats first.
     */
    private boolean mAllowed;

    public boolean isAllowed() {
        return mAllowed;
    }

    public void setAllowed(boolean allowed) {
        mAllowed = allowed;
    }

    /** The messages to pass on. */
    private java.util.List<com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage> mChatPostMessages = new java.util.ArrayList<>();

    private TransferMessageMode mTransferMessageMode = TransferMessageMode.FORWARD;

    public java.util.List<com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage> getChatPostMessages() {
        return mChatPostMessages;
    }

    public void setChatPostMessages(java.util.List<com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage> messages) {
        mChatPostMessages = messages;
    }

    public TransferMessageMode getTransferMessageMode() {
        return mTransferMessageMode;
    }

    public void setTransferMessageMode(TransferMessageMode mode) {
        mTransferMessageMode = mode;
    }
}
