/*
 * Names the messages to hide by delivery id; the list starts empty rather than null, and the body
 * type defaults to HIDE.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.event;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.post.EventPostMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 隐藏消息事件: the messages with these delivery ids are hidden.
 */
public class HideEventMessage extends EventPostMessage {

    @SerializedName("body_type")
    public String mBodyType = "HIDE";

    @SerializedName("env_ids")
    public List<String> mEnvIds = new ArrayList<>();
}
