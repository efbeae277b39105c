package com.selnotro.atwork.infrastructure.beeworks;

import org.json.JSONObject;

/**
 * The "config" part of the BeeWorks config: the server addresses the app talks to.
 */
public class BeeWorksConfig {

    public String apiUrl = "";

    public String adminUrl = "";

    public String domainId = "";

    /** The brand the app is published under; its name may be empty. */
    public Brand brand = new Brand();

    public static class Brand {
        public String name = "";
    }

    public static BeeWorksConfig parse(JSONObject json) {
        BeeWorksConfig config = new BeeWorksConfig();
        if (json != null) {
            config.apiUrl = json.optString("apiUrl", "");
            config.adminUrl = json.optString("adminUrl", "");
            config.domainId = json.optString("domainId", "");
            JSONObject brand = json.optJSONObject("brand");
            if (null != brand) {
                config.brand.name = brand.optString("name", "");
            }
        }
        return config;
    }
}
