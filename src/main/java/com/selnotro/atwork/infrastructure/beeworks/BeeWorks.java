/*
 * Builds the packaged config from its JSON. The config, login and auth sections each go to their
 * own parser, and the tabs array becomes BeeWorksTab entries in array order.
 */
package com.selnotro.atwork.infrastructure.beeworks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The BeeWorks config the app is packaged with (assets/beeworks.json).
 */
public class BeeWorks {

    public BeeWorksConfig config;

    public BeeWorksLogin login;

    public BeeworksAuth auth;

    /**
     * The main screen's tabs as configured; empty when the package configures none.
     */
    public List<BeeWorksTab> tabs = new ArrayList<>();

    public static BeeWorks parse(JSONObject json) {
        BeeWorks beeWorks = new BeeWorks();
        // optJSONObject gives null for a missing key, and BeeWorksConfig and BeeWorksLogin then
        // return their empty defaults.
        beeWorks.config = BeeWorksConfig.parse(json.optJSONObject("config"));
        beeWorks.login = BeeWorksLogin.parse(json.optJSONObject("login"));
        beeWorks.auth = BeeworksAuth.Companion.parse(json.optJSONObject("auth"));
        JSONArray tabs = json.optJSONArray("tabs");
        if (null != tabs) {
            for (int i = 0; i < tabs.length(); i++) {
                JSONObject tabJson = tabs.optJSONObject(i);
                // Array entries that are not objects are skipped instead of failing the whole
                // parse.
                if (null == tabJson) {
                    continue;
                }
                // optString gives an empty string for a missing key, so a parsed tab's id, name
                // and icon are never null.
                BeeWorksTab tab = new BeeWorksTab(tabJson.optString("id"), tabJson.optString("name"));
                tab.icon = tabJson.optString("icon");
                beeWorks.tabs.add(tab);
            }
        }
        return beeWorks;
    }
}
