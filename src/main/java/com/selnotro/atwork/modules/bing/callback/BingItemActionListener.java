package com.selnotro.atwork.modules.bing.callback;

import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;

/**
 * Taps on the links and attachments shown under a bing.
 */
public interface BingItemActionListener {

    void onHyperlinkClick(BingHyperlink hyperlink);

    void onImageClick(BingAttachment attachment);

    void onFileClick(BingAttachment attachment);
}
