/*
 * Reply bean of SignUploadApi; @Keep holds its field names through shrinking, and data is read as
 * it arrives.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.Keep;

/**
 * The body of every encrypted reply: "success" or another status, and the encrypted data.
 */
@Keep
public class EncryptResponseFormat {
    public String status;
    public String data;
}
