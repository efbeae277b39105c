package com.selnotro.atwork.infrastructure.utils.language;

import android.content.Context;

import java.util.Locale;

/**
 * The app's current language as a tag such as "zh-cn", "zh-rtw" or "en".
 */
public class LanguageUtil {

    public static String getCurrentLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage().toLowerCase(Locale.US);
        if ("zh".equals(language)) {
            String country = locale.getCountry().toLowerCase(Locale.US);
            return "tw".equals(country) || "hk".equals(country) ? "zh-rtw" : "zh-cn";
        }
        return language;
    }

    /**
     * Whether the app shows Chinese (simplified or traditional).
     */
    public static boolean isChineseLanguage(Context context) {
        return getCurrentLanguage(context).startsWith("zh");
    }
}
