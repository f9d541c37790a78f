/*
 * Reads keys from the app's own manifest meta-data through the PackageManager and decodes them
 * from Base64. The RSA public key is parsed once and kept in a volatile field; a missing or bad
 * value is not cached, so every later call tries again. AES keys are built anew on each call, and
 * a missing one throws. handleOrderId passes its bytes through unchanged.
 */
package com.transsion.gamecore.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;

import com.transsion.core.CoreUtil;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The key material shared with the backend. The SDK holds none: the integrating app supplies it as
 * manifest meta-data, "game_sdk_public_key" (the backend's X.509 public key) and
 * "game_sdk_key_" + alias (the AES key of that alias), both Base64.
 */
public class SecurityKeys {
    /**
     * Set once parsing succeeds; stays null while the meta-data is missing or invalid.
     */
    private static volatile PublicKey publicKey;

    /**
     * The backend's public key, or null when the app supplies none: then no request is encrypted.
     */
    public static PublicKey getPublicKey() {
        if (publicKey == null) {
            String encoded = metaData("game_sdk_public_key");
            if (encoded == null) {
                return null;
            }
            try {
                X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(encoded, Base64.NO_WRAP));
                // Written only after parsing succeeds, so a failure leaves the field null and the
                // next call retries.
                publicKey = KeyFactory.getInstance("RSA").generatePublic(spec);
            } catch (Exception e) {
                // Only the exception message is logged, not the encoded value.
                GameSDKUtils.logger.error("game_sdk_public_key is not an RSA public key: " + e.getMessage());
                return null;
            }
        }
        return publicKey;
    }

    /**
     * Order ids leave as they come.
     */
    public static byte[] handleOrderId(byte[] orderId, int type) {
        return orderId;
    }

    /**
     * The AES key of the alias; IllegalStateException when the app supplies none.
     */
    static SecretKey getSecretKey(String alias) {
        String encoded = metaData("game_sdk_key_" + alias);
        if (encoded == null) {
            throw new IllegalStateException("no key for " + alias);
        }
        // The decoded bytes become the key as given; their length decides AES-128 or AES-256, and
        // a wrong length fails later in Cipher.init, which CryptoUtils turns into
        // IllegalStateException.
        return new SecretKeySpec(Base64.decode(encoded, Base64.NO_WRAP), "AES");
    }

    private static String metaData(String name) {
        try {
            // Looks up the package info on every call; no meta-data Bundle, or a name it lacks,
            // gives null.
            ApplicationInfo info = CoreUtil.getContext().getPackageManager()
                    .getApplicationInfo(CoreUtil.getContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
