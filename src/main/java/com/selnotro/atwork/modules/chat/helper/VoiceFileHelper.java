package com.selnotro.atwork.modules.chat.helper;

import android.content.Context;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;

/**
 * Where the voice file of a message is kept.
 */
public class VoiceFileHelper {

    /**
     * The local path of the message's voice file, named after its delivery id.
     */
    public static String getVoicePath(Context context, ChatMessage chatMessage) {
        return VoiceChatMessage.getAudioPath(context, chatMessage.getKeyId());
    }
}
