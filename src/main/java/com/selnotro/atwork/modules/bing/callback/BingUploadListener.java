package com.selnotro.atwork.modules.bing.callback;

import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;

/**
 * Asked to upload an attachment again after its upload failed.
 */
public interface BingUploadListener {

    void onReUpload(BingAttachment attachment);
}
