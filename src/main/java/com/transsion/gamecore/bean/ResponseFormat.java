/*
 * Generic @Keep reply bean; T is the type the caller expects in result.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.Keep;

/**
 * A plain reply: code 1000 means success, with the result.
 */
@Keep
public class ResponseFormat<T> {
    public int code;
    public T result;
}
