/*
 * Verifies how passwords are encrypted before they leave the device: decrypt() reverses the
 * expected scheme, so each test can recover the plaintext from what PasswordCrypto and
 * PasswordChangeRequest produce. setUp saves a login name that serves as the default key. The
 * static AppConfig2.encryptionEnabled flag chooses between ciphertext and plain text, and tearDown
 * clears it so that a test which turns it on cannot leak into the next.
 */
package com.selnotro.atwork.api.sdk.auth.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selnotro.atwork.api.sdk.user.request.PasswordChangeRequest;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PasswordCryptoTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The login name saved here, "Alice.Login", is the key that encryption falls back to when
        // no key is passed.
        LoginUserInfo.getInstance().setLoginUserBasic(context, "id-alice", "domain", "Alice.Login", "alice", "Alice", "");
    }

    @After
    public void tearDown() {
        AppConfig2.encryptionEnabled = false;
    }

    /** The password sent: AES-128/ECB of it under the first 16 hex digits of the key's MD5, Base64 encoded. */
    private static String decrypt(String keyText, String sent) throws Exception {
        // MD5 yields 16 bytes, and each is printed as two lowercase hex digits, giving 32
        // characters; the & 0xff turns a negative byte such as -1 into "ff" rather than a
        // sign-extended value.
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(keyText.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The first 16 hex characters, taken as UTF-8 bytes, give exactly the 16-byte key that
        // AES-128 needs; the raw digest bytes are not the key.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hex.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"));
        // The sent value is Base64 text of the ciphertext, so it is decoded first, and doFinal
        // strips the PKCS5 padding.
        return new String(cipher.doFinal(Base64.getDecoder().decode(sent)), StandardCharsets.UTF_8);
    }

    @Test
    public void aPasswordChangeSendsBothPasswordsEncryptedUnderTheLoginName() throws Exception {
        AppConfig2.encryptionEnabled = true;

        PasswordChangeRequest request = PasswordChangeRequest.newInstance(context, "old-pw", "new-pw");

        // No key is passed to newInstance, so with the flag on both fields must decrypt under the
        // saved login name, and the request flags itself as encrypted.
        assertTrue(request.encrypted);
        assertEquals("old-pw", decrypt("Alice.Login", request.oldPassword));
        assertEquals("new-pw", decrypt("Alice.Login", request.newPassword));
    }

    @Test
    public void aGivenKeyWinsOverTheLoginNameAndEncryptionOffSendsPlainText() throws Exception {
        String withClientId = PasswordCrypto.Encryptor.encryptPassword(context, "client-7", "secret");
        assertEquals("secret", decrypt("client-7", withClientId));
        // An empty key falls back to the saved login name, so the same plaintext decrypts under
        // "Alice.Login" instead.
        assertEquals("secret", decrypt("Alice.Login", PasswordCrypto.Encryptor.encryptPassword(context, "", "secret")));

        // Nothing in this test turns the flag on, so the request carries both passwords unchanged
        // and reports itself as not encrypted.
        PasswordChangeRequest request = PasswordChangeRequest.newInstance(context, "old-pw", "new-pw");
        assertFalse(request.encrypted);
        assertEquals("old-pw", request.oldPassword);
        assertEquals("new-pw", request.newPassword);
    }
}
