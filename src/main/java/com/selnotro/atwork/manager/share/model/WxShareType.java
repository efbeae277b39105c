package com.selnotro.atwork.manager.share.model;

/**
 * The kinds of content a page can share to WeChat.
 */
public enum WxShareType {
    WEBPAGE, IMAGE
}
