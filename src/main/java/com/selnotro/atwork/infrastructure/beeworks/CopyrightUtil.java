package com.selnotro.atwork.infrastructure.beeworks;

import android.content.Context;

import com.selnotro.atwork.R;

import java.util.Calendar;

/**
 * The copyright line shown at the bottom of the about pages: the app's brand, with the current
 * year when asked for.
 */
public class CopyrightUtil {

    public static String getCopyright(Context context, boolean withYear) {
        String brand = BeeWorksManager.getInstance().config.brand.name;
        if (null == brand || brand.isEmpty()) {
            brand = context.getString(R.string.app_name);
        }
        String owner = withYear ? Calendar.getInstance().get(Calendar.YEAR) + " " + brand : brand;
        return context.getString(R.string.copyright_common, owner);
    }
}
