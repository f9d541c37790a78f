/*
 * A @Keep bean of two public strings, so code shrinking leaves their names as written.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.Keep;

/**
 * The account the SDK reports under: the app key and the Athena VAID as uid.
 */
@Keep
public class AccountInfo {
    public String appKey;
    public String uid;
}
