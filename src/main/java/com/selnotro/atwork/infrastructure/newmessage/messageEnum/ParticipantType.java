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
    Bing;

    /**
     * The name the server uses ("USER", "DISCUSSION" ...).
     */
    public String stringValue() {
        return name().toUpperCase(java.util.Locale.US);
    }

    /**
     * The type a server name stands for, ignoring case; null for other text.
     */
    public static ParticipantType toParticipantType(String value) {
        for (ParticipantType type : values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
