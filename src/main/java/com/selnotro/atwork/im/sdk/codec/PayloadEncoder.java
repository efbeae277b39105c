/*
 * Serialises a message to JSON and logs it. It returns the JSON bytes AES-encrypted through
 * AesCipher when shouldEncrypt is true, and plain otherwise.
 */
package com.selnotro.atwork.im.sdk.codec;

import com.selnotro.atwork.im.sdk.BodyMessageEncoder;
import com.selnotro.atwork.im.sdk.crypto.AesCipher;
import com.selnotro.atwork.infrastructure.newmessage.HasBodyMessage;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.selnotro.atwork.infrastructure.utils.LogUtil;

/** 消息体编码器
 */
public class PayloadEncoder implements BodyMessageEncoder {
    @Override
    public byte[] encodeBody(HasBodyMessage message) {
        String jsonMessage = JsonUtil.toJson(message);
        LogUtil.beginBlock("IM_SOCKET:");
        LogUtil.e("IM_SOCKET:", "发送消息 -> " + LogUtil.formatJson(jsonMessage));
        LogUtil.endBlock("IM_SOCKET:");
        if (message.shouldEncrypt()) {

            // The receiver must derive its key from the same endpoint keySeed to read this.
            byte[] base64EncryptChars = AesCipher.encrypt(jsonMessage.getBytes());
            LogUtil.e("IM_SOCKET:", "aes128 加密处理 -> " + new String(base64EncryptChars));

            return base64EncryptChars;
        }
        else {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            return jsonMessage.getBytes();
        }
    }
}
