package com.selnotro.atwork.modules.chat.helper;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;

/**
 * The label under a translated text: the language it was translated into.
 */
public class TranslateUtil {

    public static String getTranslateSourceText(TextChatMessage message) {
        return null == message.mTranslationLanguage ? "" : message.mTranslationLanguage;
    }
}
