package com.selnotro.atwork.modules.advertisement.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ads stored on the device, one entry per org and kind, keyed "orgCode_kind".
 */
public class AdvertisementManager {

    private static final String SP_FILE = "sp_advertisement";

    private static final AdvertisementManager sInstance = new AdvertisementManager();

    public static AdvertisementManager getInstance() {
        return sInstance;
    }

    /**
     * Removes every stored ad of the org.
     */
    public void clearAdvertisements(Context context, String orgCode) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        String prefix = orgCode + "_";
        SharedPreferences.Editor editor = sp.edit();
        for (String key : sp.getAll().keySet()) {
            if (key.startsWith(prefix)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
