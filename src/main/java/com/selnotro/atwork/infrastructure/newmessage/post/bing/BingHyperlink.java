package com.selnotro.atwork.infrastructure.newmessage.post.bing;

/**
 * 必应消息中的链接
 */
public class BingHyperlink {
}
