package com.selnotro.atwork.infrastructure.newmessage.post.bing;

/**
 * 必应消息的接收人
 */
public class BingMember {
}
