/*
 * Carries the articles of a picture-and-text chat message as the JSON list articles; the list
 * stays null until set.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.util.List;

/**
 * 图文消息: one or more articles.
 */
public class ArticleChatMessage extends ChatPostMessage {

    @SerializedName("articles")
    public List<ArticleItem> articles;
}
