package com.selnotro.atwork.infrastructure.newmessage.post.bing;

import java.io.Serializable;

/**
 * One item shown under a bing's body: a hyperlink or an attachment.
 */
public abstract class BingPart implements Serializable {

    public abstract String getTitle();

    public abstract String getContent();
}
