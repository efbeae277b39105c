package com.selnotro.atwork.infrastructure.newmessage.post;

/**
 * Where a chat message is shown: in its chat, in a merged forward or among favorites.
 */
public enum ChatEnvironment {
    CHAT, MULTIPART, FAVORITE
}
