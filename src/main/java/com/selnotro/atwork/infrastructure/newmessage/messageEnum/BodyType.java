package com.selnotro.atwork.infrastructure.newmessage.messageEnum;

/**
 * The body_type values of chat messages, as the server names them.
 */
public final class BodyType {

    public static final String Text = "TEXT";
    public static final String Image = "IMAGE";
    public static final String File = "FILE";
    public static final String Voice = "VOICE";
    public static final String Share = "SHARE";

    private BodyType() {
    }
}
