/*
 * Body of a float-ad list request; @Keep stops code shrinking from renaming or removing the class
 * and its public fields.
 */
package com.transsion.gamead.bean;

import androidx.annotation.Keep;

@Keep
public class AdListRequest {
    public String appKey;
    public String mcc;
    public int offset;
    public int limit;

    public AdListRequest(String appKey, String mcc, int offset, int limit) {
        this.appKey = appKey;
        this.mcc = mcc;
        this.offset = offset;
        this.limit = limit;
    }
}
