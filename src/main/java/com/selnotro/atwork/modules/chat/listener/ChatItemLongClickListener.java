/*
 * Callbacks a chat message list calls on long presses. There is a generic long click and a generic
 * long press for any message, plus type-specific long clicks for share, meeting notice, call,
 * multipart, red envelope, Bing, image, micro video, voice and file messages.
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
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ShareChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;

public interface ChatItemLongClickListener {

    /**
     * Share and voice messages have long-click callbacks here but no tap counterparts in
     * ChatItemClickListener.
     */
    void onShareLongClick(ShareChatMessage shareChatMessage);

    void onChatItemLongClick(ChatPostMessage chatPostMessage);

    /**
     * Takes the same parameter type as onChatItemLongClick; implementers decide how the two
     * differ.
     */
    void onChatItemLongPress(ChatPostMessage chatPostMessage);

    void onMeetingNoticeLongClick(MeetingNoticeChatMessage chatMessage);

    void onVoipLongClick(VoipChatMessage voipChatMessage);

    void onMultipartLongClick(MultipartChatMessage multipartChatMessage);

    void onRedEnvelopeLongClick(RedEnvelopeChatMessage redEnvelopeChatMessage);

    void onBingLongClick(BingPostMessage bingPostMessage);

    void onImageLongClick(ImageChatMessage imageChatMessage);

    void onMicroVideoLongClick(MicroVideoChatMessage microVideoChatMessage);

    void onVoiceLongClick(VoiceChatMessage voiceChatMessage);

    void onFileLongClick(FileTransferChatMessage fileStatusMessage);
}
