/*
 * Callbacks a chat message list calls when the user taps a row. These include a generic click,
 * type-specific clicks for meeting notices, calls, multipart, red envelope, text, image, micro
 * video, Bing and file messages, and refresh, action and open requests that carry an identifier
 * and a URL.
 */
package com.selnotro.atwork.modules.chat.listener;

import com.selnotro.atwork.infrastructure.model.chat.MeetingNoticeChatMessage;
import com.selnotro.atwork.infrastructure.model.chat.VoipChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;

public interface ChatItemClickListener {

    void onChatItemRefresh();

    void onChatItemAction(String identifier, String url);

    void onChatItemOpen(String identifier, String url);

    /**
     * The generic entry point for any chat message; the typed methods below take narrower message
     * classes.
     */
    void onChatItemClick(ChatPostMessage chatPostMessage);

    void onMeetingNoticeClick(MeetingNoticeChatMessage chatMessage);

    void onVoipClick(VoipChatMessage voipChatMessage);

    void onMultipartClick(MultipartChatMessage multipartChatMessage);

    void onRedEnvelopeClick(RedEnvelopeChatMessage redEnvelopeChatMessage);

    /**
     * The text arrives separately from the message object, so the implementer receives the tapped
     * string directly.
     */
    void onTextClick(TextChatMessage textChatMessage, String text);

    void onImageClick(ImageChatMessage imageChatMessage);

    void onMicroVideoClick(MicroVideoChatMessage microVideoChatMessage);

    void onBingClick(BingPostMessage bingPostMessage);

    void onFileClick(FileTransferChatMessage fileStatusMessage);
}
