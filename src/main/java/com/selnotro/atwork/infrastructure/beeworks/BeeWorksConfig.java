package com.selnotro.atwork.infrastructure.beeworks;

import org.json.JSONObject;

/**
 * The "config" part of the BeeWorks config: the server addresses the app talks to.
 */
public class BeeWorksConfig {

    public String apiUrl = "";

    public String adminUrl = "";

    public String domainId = "";

    public static BeeWorksConfig parse(JSONObject json) {
        BeeWorksConfig config = new BeeWorksConfig();
        if (json != null) {
            config.apiUrl = json.optString("apiUrl", "");
            config.adminUrl = json.optString("adminUrl", "");
            config.domainId = json.optString("domainId", "");
        }
        return config;
    }
}
