/*
 * Computes MD5 digests, either as lowercase 32-character hex strings or as raw 16-byte arrays.
 * Files are read in 1 KB chunks and text is encoded as UTF-8. The file methods return null on any
 * failure, while the text methods throw only if MD5 is unavailable.
 */
package com.transsion.game.datastore.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    public static String getFileMD5(@NonNull  File file) {
        // Directories, missing paths and other non-regular files yield null before any stream is
        // opened.
        if(!file.isFile()){
            return null;
        }
        if(!file.exists()){
            return null;
        }

        MessageDigest digest;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        // Any exception, including an unreadable file, returns null, and the finally block still
        // closes the stream.
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ( (len = in.read(buffer, 0, 1024))!= -1){
                digest.update(buffer, 0, len);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null){
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        byte[] digestBytes = digest.digest();
        String md5 = null;
        StringBuilder sb = new StringBuilder();
        if (digestBytes != null && digestBytes.length > 0) {
            for (byte b : digestBytes) {
                // Masking with 0xFF turns a negative byte such as -6 into 250, which gives "fa". A
                // value such as 10 gives "a", so a 0 is prepended to keep two digits per byte.
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex);
            }
            md5 = sb.toString();
        }
        return md5;
    }

    public static String getFileMd5(String path) {
        if(TextUtils.isEmpty(path)){
            return null;
        }
        return getFileMD5(new File(path));
    }

    public static String md5(String text) {
        byte[] digest = md5ToBytes(text);
        StringBuilder builder = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            int i = b & 0xff;
            if (i < 0x10) builder.append("0");
            builder.append(Integer.toHexString(i));
        }
        return builder.toString();
    }

    /**
     * UTF-8 keeps the digest independent of the device's default charset; a null text throws
     * NullPointerException.
     */
    public static byte[] md5ToBytes(String text) {
        return md5ToBytes(text.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] md5ToBytes(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("oh, MD5 not be supported?", e);
        }
    }

}
