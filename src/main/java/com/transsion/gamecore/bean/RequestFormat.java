/*
 * Request body bean of SignUploadApi; @Keep keeps param's name through shrinking.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.Keep;

/**
 * The body of every encrypted request: the encrypted JSON of its data.
 */
@Keep
public class RequestFormat {
    public String param;
}
