package com.selnotro.atwork.infrastructure.beeworks;

import android.content.Context;

import com.selnotro.atwork.infrastructure.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the BeeWorks config the app is packaged with. Before init, and when the app has no
 * config file, the config is empty: no addresses and the default login page.
 */
public class BeeWorksManager {

    public static final String CONFIG_FILE = "beeworks.json";

    private static final String TAG = "BeeWorksManager";

    private static final BeeWorksManager instance = new BeeWorksManager();

    public BeeWorks beeWorks = BeeWorks.parse(new JSONObject());

    /**
     * The same object as beeWorks.config.
     */
    public BeeWorksConfig config = beeWorks.config;

    public static BeeWorksManager getInstance() {
        return instance;
    }

    /**
     * Reads assets/beeworks.json. A missing or broken file keeps the empty config.
     */
    public void init(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            beeWorks = BeeWorks.parse(new JSONObject(out.toString("UTF-8")));
            config = beeWorks.config;
        } catch (IOException e) {
            Logger.info(TAG, "no " + CONFIG_FILE + ", using an empty config");
        } catch (JSONException e) {
            Logger.error(TAG, CONFIG_FILE + " is not valid JSON: " + e.getMessage());
        }
    }

    /**
     * The configured tab of the id. A tab the config does not name comes back with an empty name
     * and icon, so the app's own title and icon are used for it.
     */
    public BeeWorksTab getBeeWorksTab(Context context, String tabId) {
        for (BeeWorksTab tab : beeWorks.tabs) {
            if (null != tab.id && tab.id.equals(tabId)) {
                return tab;
            }
        }
        return new BeeWorksTab(tabId, "");
    }
}
