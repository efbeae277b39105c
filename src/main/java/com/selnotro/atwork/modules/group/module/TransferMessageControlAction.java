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
}
