/*
 * Three public strings in a @Keep bean; SignatureHelper.getSignatureSha256 gives the uppercase hex
 * form that such a SHA-256 takes.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.Keep;

/**
 * What a signature upload sends: the app key, the signing certificate's SHA-256 and the package name.
 */
@Keep
public class UploadSignInfo {
    public String appKey;
    public String sha256;
    public String packageName;
}
