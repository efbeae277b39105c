package com.selnotro.atwork.infrastructure.newmessage.post.bing;

/**
 * The kind of a bing's body.
 */
public enum BingType {
    TEXT, VOICE
}
