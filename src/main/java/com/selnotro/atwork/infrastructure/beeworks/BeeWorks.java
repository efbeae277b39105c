package com.selnotro.atwork.infrastructure.beeworks;

import org.json.JSONObject;

/**
 * The BeeWorks config the app is packaged with (assets/beeworks.json).
 */
public class BeeWorks {

    public BeeWorksConfig config;

    public BeeWorksLogin login;

    public BeeworksAuth auth;

    public static BeeWorks parse(JSONObject json) {
        BeeWorks beeWorks = new BeeWorks();
        beeWorks.config = BeeWorksConfig.parse(json.optJSONObject("config"));
        beeWorks.login = BeeWorksLogin.parse(json.optJSONObject("login"));
        beeWorks.auth = BeeworksAuth.Companion.parse(json.optJSONObject("auth"));
        return beeWorks;
    }
}
