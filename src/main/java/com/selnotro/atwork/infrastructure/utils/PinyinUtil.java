package com.selnotro.atwork.infrastructure.utils;

import android.icu.text.Transliterator;

/** Chinese text spelt in pinyin (lower case, no tone marks, no spaces), for searching. */
public class PinyinUtil {

    private static Transliterator sTransliterator;

    public static synchronized String toPinyin(String text) {
        if (null == text) return "";
        if (null == sTransliterator) {
            sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        return sTransliterator.transliterate(text).replace(" ", "");
    }
}
