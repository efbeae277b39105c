/*
 * Lists the delivery ids of withdrawn messages; isMsgUndo tells whether a given message is among
 * them.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.event;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.post.EventPostMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 撤回消息事件: the messages with these delivery ids are withdrawn.
 */
public class UndoEventMessage extends EventPostMessage {

    @SerializedName("body_type")
    public String mBodyType = "UNDO";

    @SerializedName("env_ids")
    public List<String> mEnvIds = new ArrayList<>();

    /**
     * False when the list has been set to null, and otherwise an exact id match.
     */
    public boolean isMsgUndo(String deliveryId) {
        return null != mEnvIds && mEnvIds.contains(deliveryId);
    }
}
