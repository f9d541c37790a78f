/*
 * Fields are final and set once; success, message and data are independent, and data may be of any
 * type.
 */
package com.transsion.gamead.statistics;

/**
 * Outcome of one step for the statistics: whether it succeeded, a message and optional data.
 */
public class AdResult<T> {
    public final boolean success;
    public final String message;
    public final T data;

    public AdResult(boolean success, String message, T data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }
}
