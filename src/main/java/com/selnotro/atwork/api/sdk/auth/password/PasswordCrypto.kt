/*
 * Turns a plain password into a Base64 string. It hashes a key text, cuts the hash to at most 16
 * characters, and AES-encrypts the password with it. An empty key falls back to the logged-in
 * user's real user name.
 */
package com.selnotro.atwork.api.sdk.auth.password

import android.content.Context
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo
import com.selnotro.atwork.infrastructure.utils.StringUtils
import com.selnotro.atwork.infrastructure.utils.encryption.AesUtils
import com.selnotro.atwork.infrastructure.utils.encryption.Base64Util
import com.selnotro.atwork.infrastructure.utils.encryption.HashUtils

class PasswordCrypto {
    companion object Encryptor {
        /**
         * 加密后的密码
         *
         * @param encryptKey
         * 加密key
         * @param originalPwd
         * 原密码
         */
        fun encryptPassword(context: Context, encryptKey: String?, originalPwd: String): String {
            var keyText = encryptKey
            if (StringUtils.isEmpty(keyText)) {
                keyText = LoginUserInfo.getInstance().getLoginUserRealUserName(context)
            } else if (null == keyText) {
                throw NullPointerException()
            }
            var passKey = HashUtils.hash(keyText)
            // key 最多取前 16 位
            if (16 < passKey.length) {
                passKey = passKey.substring(0, 16)
            }
            val pwdBytes = AesUtils.encrypt(passKey, originalPwd)
            // The raw AES bytes are Base64-encoded so the result can travel as text.
            return Base64Util.encode(pwdBytes)
        }
    }
}
