package com.selnotro.atwork.infrastructure.newmessage.messageEnum;

import com.google.gson.annotations.SerializedName;

/**
 * 消息参与者的类型
 */
public enum ParticipantType {

    @SerializedName("USER")
    User,

    @SerializedName("DISCUSSION")
    Discussion,

    @SerializedName("APP")
    App,

    @SerializedName("BING")
    Bing
}
