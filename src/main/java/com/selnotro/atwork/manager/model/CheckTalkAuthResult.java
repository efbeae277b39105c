package com.selnotro.atwork.manager.model;

/**
 * Outcome of checking whether the login user may start a chat with an employee.
 */
public enum CheckTalkAuthResult {
    MAY_TALK,
    MAY_NOT_TALK,
    /**
     * The login user's own employee record could not be loaded, so nothing could be decided.
     */
    NETWORK_FAILED
}
