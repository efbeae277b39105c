/*
 * Encrypts and decrypts message bodies with one AES key. The key is derived each call by
 * MD5-hashing the keySeed of the logged-in user's endpoint, giving 16 bytes, which is an AES-128
 * key. The endpoint must therefore be available from LoginUserInfo before either method runs.
 */
package com.selnotro.atwork.im.sdk.crypto;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.encryption.AesUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加解密
 *
 */
public class AesCipher {

    public static byte[] encrypt(byte[] content) {
        // Reading the seed on every call means a new login or endpoint changes the key at once.
        byte[] srcBytes = LoginUserInfo.getInstance().getEndPoint(BaseApplication.baseContext).keySeed.getBytes();
        // AES 密钥为 keySeed 的 MD5 摘要
        byte[] destKey = new byte[0];
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(srcBytes);
            destKey = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }


        return AesUtils.encrypt(destKey, content);
    }

    public static byte[] decrypt(byte[] content) {
        byte[] srcBytes = LoginUserInfo.getInstance().getEndPoint(BaseApplication.baseContext).keySeed.getBytes();
        // AES 密钥为 keySeed 的 MD5 摘要
        byte[] destKey = new byte[0];
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(srcBytes);
            destKey = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }


        return AesUtils.decrypt(destKey, content);
    }
}
