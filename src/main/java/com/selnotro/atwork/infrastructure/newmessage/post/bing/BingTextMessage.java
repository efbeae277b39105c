package com.selnotro.atwork.infrastructure.newmessage.post.bing;

import com.google.gson.annotations.SerializedName;

/**
 * A bing whose body is text.
 */
public class BingTextMessage extends BingPostMessage {

    @SerializedName("content")
    public String mContent;
}
