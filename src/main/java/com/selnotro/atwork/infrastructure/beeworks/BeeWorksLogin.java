package com.selnotro.atwork.infrastructure.beeworks;

import org.json.JSONObject;

/**
 * The "login" part of the BeeWorks config: how the login page looks.
 */
public class BeeWorksLogin {

    /**
     * The picture shown on the login page instead of the default avatar; empty for the default.
     */
    public String avatarUrl = "";

    public static BeeWorksLogin parse(JSONObject json) {
        BeeWorksLogin login = new BeeWorksLogin();
        if (json != null) {
            login.avatarUrl = json.optString("avatarUrl", "");
        }
        return login;
    }
}
