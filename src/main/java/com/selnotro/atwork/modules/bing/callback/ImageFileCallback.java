/*
 * Gives callers one hook for image chat messages and one for file-transfer messages, so each kind
 * is handled separately.
 */
package com.selnotro.atwork.modules.bing.callback;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;

public interface ImageFileCallback {

    void onImageMessage(ImageChatMessage iChatMsg);

    void onFileMessage(FileTransferChatMessage ftMsg);


}
