/*
 * Hashes the first signing certificate that the PackageManager reports for the context's package
 * with SHA-256 and returns Hex.hex of the 32-byte digest. Any failure, including an unknown
 * package or a missing algorithm, returns null instead of throwing.
 */
package com.transsion.gamecore.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.transsion.crypto.utils.Hex;

import java.security.MessageDigest;

/**
 * The SHA-256 of the app's signing certificate, as uppercase hex; null when it cannot be read.
 */
public class SignatureHelper {

    /**
     * Suppresses the lint warning that the GET_SIGNATURES flag triggers.
     */
    @SuppressLint("PackageManagerGetSignatures")
    public static String getSignatureSha256(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            // Only signatures[0] is hashed, so when there are several signers the others are
            // ignored.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray());
            return Hex.hex(digest, true);
        } catch (Exception e) {
            return null;
        }
    }
}
