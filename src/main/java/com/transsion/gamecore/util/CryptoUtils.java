/*
 * Encrypts and decrypts strings with AES-GCM under the key that SecurityKeys gives for an alias.
 * encrypt draws a fresh IV on every call, so the same text yields different output each time.
 * decrypt splits the IV back off the front and checks the tag. Any GeneralSecurityException, such
 * as one from a wrong key or an altered cipher text, is rethrown as an IllegalStateException.
 */
package com.transsion.gamecore.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

/**
 * AES-GCM with the key of an alias (SecurityKeys). A cipher text is Base64 (NO_WRAP) of a random
 * 12-byte IV followed by the encrypted bytes and their 16-byte tag.
 */
public class CryptoUtils {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    public static String encrypt(String alias, String plainText) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new IV per message is needed, because GCM loses its guarantees when one IV is
            // reused under the same key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, SecurityKeys.getSecretKey(alias), new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // copyOf both sizes the output and puts the IV in its first 12 bytes; for example, 5
            // text bytes encrypt to 5 + 16 tag bytes, giving 12 + 21 = 33 bytes before Base64.
            byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    public static String decrypt(String alias, String cipherText) {
        try {
            byte[] data = Base64.decode(cipherText, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is the first 12 bytes of data, in the layout that encrypt writes.
            cipher.init(Cipher.DECRYPT_MODE, SecurityKeys.getSecretKey(alias), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            // doFinal over the remaining bytes verifies the 16-byte tag before returning text; a
            // mismatch throws AEADBadTagException, which the catch below turns into
            // IllegalStateException.
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("decrypt failed", e);
        }
    }
}
