package com.selnotro.atwork.api.sdk.user;

/**
 * The user callbacks under the name the chat screens use; the same types as UserNetService's.
 */
public interface UserCallbacks extends UserNetService {
}
