/*
 * Wraps outgoing request data and unwraps response data. Outgoing objects are kept as a String or
 * turned into Gson JSON, passed through CryptoUtils.encrypt under the fixed "order_sdk_01" label,
 * and placed in a RequestFormat inside a GcmEncryptResult. Responses are decrypted with the same
 * label and parsed back into objects by Gson. The methods that build a GcmEncryptResult return
 * null when SecurityKeys has no public key, so callers must check for null.
 */
package com.transsion.gamecore.util;

import android.util.Base64;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.transsion.gamecore.bean.GcmEncryptResult;
import com.transsion.gamecore.bean.RequestFormat;

import java.lang.reflect.Type;
import java.security.PublicKey;
import java.security.SecureRandom;

public class DataParse {

    /**
     * One Gson instance serves every method, and Gson is thread-safe, so concurrent calls can
     * share it.
     */
    private static final Gson gson = new Gson();

    /**
     * 生成密钥 Base64编码String
     */
    public static Pair<String, String> generateGcmSecretKeyAndBase64Encode() {
        SecureRandom secureRandom = new SecureRandom();

        // 16 random bytes give a 128-bit key and 12 bytes give a 96-bit GCM nonce; with NO_WRAP
        // they encode to 24 and 16 Base64 characters with no line breaks, and the Pair holds the
        // key first and the IV second.
        byte[] keyBytes = new byte[16];
        secureRandom.nextBytes(keyBytes);

        //iv随机向量
        byte[] iv = new byte[12];
        secureRandom.nextBytes(iv);

        return Pair.create(Base64.encodeToString(keyBytes, Base64.NO_WRAP),
            Base64.encodeToString(iv, Base64.NO_WRAP));
    }

    /**
     * 生成返回包中包含的秘钥
     */
    public static GcmEncryptResult generatorResponseSecureKey() {
        PublicKey publicKey = SecurityKeys.getPublicKey();
        if (publicKey == null) {
            return null;
        }
        RequestFormat requestFormat = new RequestFormat();
        return new GcmEncryptResult(requestFormat);
    }

    public static byte[] handleOrderId(byte[] orderId, int type) {
        return SecurityKeys.handleOrderId(orderId, type);
    }

    public static GcmEncryptResult requestFormat(Object data) {
        return requestFormat(data, true);
    }

    public static GcmEncryptResult requestFormat(Object data, boolean skipPwd) {
        PublicKey publicKey = SecurityKeys.getPublicKey();
        if (publicKey == null) {
            return null;
        }
        // 数据加密
        String content = null;
        // A null data leaves content, and so param, null; a String is sent as it is rather than
        // JSON-quoted, and any other object is serialized by Gson.
        if (data != null) {
            if (data instanceof String) {
                content = (String) data;
            } else {
                content = gson.toJson(data);
            }
        }
        String result = null;
        if (content != null) {
            result = CryptoUtils.encrypt("order_sdk_01", content);
        }
        RequestFormat requestFormat = new RequestFormat();
        requestFormat.param = result;
        return new GcmEncryptResult(requestFormat);
    }

    public static String requestFormat(@NonNull Object data, @NonNull String secureKey,
        @NonNull String ivString) {
        String content = data instanceof String ? (String) data : gson.toJson(data);//data as String
        byte[] secureKeyByte = Base64.decode(secureKey, Base64.NO_WRAP);
        byte[] ivStringByte = Base64.decode(ivString, Base64.NO_WRAP);
        // android.util.Base64 throws IllegalArgumentException on malformed input, so a bad key or
        // IV fails before this check.
        if (secureKeyByte != null && ivStringByte != null) {
            return CryptoUtils.encrypt("order_sdk_01", content);
        }
        throw new NullPointerException();
    }

    public static <T> T responseParse(Type type, @NonNull String cipherText,
        String url) {
        String plainText = CryptoUtils.decrypt("order_sdk_01", cipherText);
        try {
            // For String.class, toString() is "class java.lang.String", so the decrypted text is
            // returned unparsed; decryption sits outside the try, so its failures propagate, while
            // Gson errors give null.
            if (type.toString().endsWith("java.lang.String")) {
                return (T) plainText;
            } else {
                return gson.fromJson(plainText, type);
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T responseParse(Type type, @NonNull String cipherText,
        String secureKey, String url) {
        String plainText = CryptoUtils.decrypt("order_sdk_01", cipherText);
        try {
            // Unlike the overload above, String targets also go through Gson here.
            return gson.fromJson(plainText, type);
        } catch (Exception e) {
            return null;
        }
    }
}
