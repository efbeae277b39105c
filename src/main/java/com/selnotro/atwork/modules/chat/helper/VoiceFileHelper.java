package com.selnotro.atwork.modules.chat.helper;

import android.content.Context;
import android.text.TextUtils;

import com.selnotro.atwork.api.sdk.net.MediaCenterHttpURLConnectionUtil;
import com.selnotro.atwork.api.sdk.upload.UploadApi;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;

import java.io.File;

/**
 * Where the voice file of a message is kept.
 */
public class VoiceFileHelper {

    /**
     * The local path of the message's voice file, named after its delivery id; a received voice
     * not yet on the device is downloaded there first (off the main thread, under its media id).
     */
    public static String getVoicePath(Context context, ChatMessage chatMessage) {
        String path = VoiceChatMessage.getAudioPath(context, chatMessage.getKeyId());
        if (!new File(path).exists() && !TextUtils.isEmpty(chatMessage.getMediaId())) {
            UploadApi.getInstance().downloadMedia(context, chatMessage.getMediaId(), path, MediaCenterHttpURLConnectionUtil.DOWNLOAD_TYPE.FILE);
        }
        return path;
    }
}
