package com.selnotro.atwork.infrastructure.newmessage.post.bing;

import com.google.gson.annotations.SerializedName;

/**
 * A bing whose body is a voice recording in the media center.
 */
public class BingVoiceMessage extends BingPostMessage {

    @SerializedName("media_id")
    public String mMediaId;

    /** Seconds. */
    @SerializedName("duration")
    public int mDuration;

    @SerializedName("content")
    public String mContent;

    /** The length as shown beside the voice, e.g. 12". */
    public String getShowDuration() {
        return mDuration + "\"";
    }
}
