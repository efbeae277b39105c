package com.selnotro.atwork.infrastructure.newmessage.post.bing;

/**
 * 必应消息的附件
 */
public class BingAttachment {
}
