/*
 * Turns a received body into a PostTypeMessage, but only for type 6. If
 * AppConfig2.encryptionEnabled is set, the bytes are first AES-decrypted with AesCipher. They are
 * then read as UTF-8 JSON. Any other type returns null.
 */
package com.selnotro.atwork.im.sdk.codec;

import com.selnotro.atwork.im.sdk.BodyMessageFactory;
import com.selnotro.atwork.im.sdk.crypto.AesCipher;
import com.selnotro.atwork.infrastructure.newmessage.HasBodyMessage;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.infrastructure.utils.LogUtil;

import java.nio.charset.Charset;

/** 消息体解码器
 */
public class PayloadDecoder implements BodyMessageFactory {

    @Override
    public HasBodyMessage createBodyMessage(int type, byte[] content) {
        PostTypeMessage tempMessage = null;
        if (6 == type) {
            if (AppConfig2.encryptionEnabled) {
                LogUtil.e("IM_SOCKET:", "aes128 解密处理 -> ");
                // Decryption must come before the UTF-8 conversion, because the raw bytes are only
                // readable JSON after decryption.
                content = AesCipher.decrypt(content);
            }

            String base64DcryptString = new String(content, Charset.forName("UTF-8"));
            tempMessage = JsonUtil.parsePostTypeMessage(base64DcryptString);
        }

        return tempMessage;
    }
}
