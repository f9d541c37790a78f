/*
 * Holds the uid and token from a login reply; @Keep stops code shrinking from removing or renaming
 * the class and its fields.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.Keep;

@Keep
public class LoginResponse {
    public String uid;
    public String token;

    @Override
    public String toString() {
        return "LoginResponse{" +
                ", uid='" + uid + '\'' +
                ", token='" + uid + '\'' +
                '}';
    }
}
