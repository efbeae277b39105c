package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 图文消息中的一篇文章
 */
public class ArticleItem implements Serializable {

    @SerializedName("title")
    public String title;

    @SerializedName("summary")
    public String summary;

    @SerializedName("url")
    public String url;
}
