package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

import java.io.File;

/**
 * 语音消息
 */
public class VoiceChatMessage extends ChatMessage {

    @SerializedName("media_id")
    public String mediaId;

    /**
     * Seconds.
     */
    @SerializedName("duration")
    public int duration;

    public FileStatus fileStatus;

    @Override
    public String getMediaId() {
        return mediaId;
    }

    /**
     * Whether the voice is playing now; local state, not sent.
     */
    public transient boolean playing;

    /** Whether the receiver has listened to it; kept on this device. */
    public boolean play;

    public static VoiceChatMessage newSendVoiceMessage(Context context, String audioPath, int duration, com.selnotro.atwork.infrastructure.model.user.User fromUser,
                                                       String to, com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType fromType,
                                                       com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType toType, String toDomain, String bodyType,
                                                       String orgId, String conversationName, boolean burn, int readTime, int emergencyLevel) {
        VoiceChatMessage message = new VoiceChatMessage();
        message.initSend(fromUser, to, fromType, toType, toDomain, bodyType, orgId, conversationName, burn, readTime, emergencyLevel);
        message.duration = duration;
        message.play = true;
        // The recording is kept under the message's delivery id.
        new File(audioPath).renameTo(new File(getAudioPath(context, message.deliveryId)));
        return message;
    }

    /**
     * Where the voice file of the message with this delivery id is kept: an AMR file named after
     * it, in the login user's voice folder ({@code <app storage>/<user name>/voice}, made when
     * missing).
     */
    public static String getAudioPath(Context context, String deliveryId) {
        File base = context.getExternalFilesDir(null);
        if (null == base) {
            base = context.getFilesDir();
        }
        File dir = new File(new File(base, LoginUserInfo.getInstance().getLoginUserUserName(context)), "voice");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, deliveryId + ".amr").getAbsolutePath();
    }

    /**
     * Where the voice of the given id is recorded to, before the finished recording is copied to
     * {@link #getAudioPath(Context, String)}: a file beside it.
     */
    public static String getAudioRecordingPath(Context context, String deliveryId) {
        return new File(new File(getAudioPath(context, deliveryId)).getParentFile(), deliveryId + "_recording.amr").getAbsolutePath();
    }
}
